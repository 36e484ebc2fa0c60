package completable

import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import retrofit2.HttpException

/**
 * Completes when a coupon request's response is successful, else fails with its HttpException.
 * mode 0 is the coupon detail request, any other mode the coupon list request.
 */
class ResponseCompletableAction(private val response: retrofit2.Response<*>, private val mode: Int) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        if (response.isSuccessful) {
            emitter.onComplete()
        } else {
            emitter.onError(HttpException(response))
        }
    }
}
