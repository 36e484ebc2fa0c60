package li.yapp.sdk.rx.request

import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

@Singleton
class RequestCacheObservable @Inject constructor(val client: OkHttpClient) {

    // One HTTP call per subscription: the response on success, "Cant connect" on an error status.
    // This is app.dispatch.MultiCallback's ObservableOnSubscribe (MultiCallback(builder, this, 0)),
    // which takes its place once the merged callback classes compile.
    fun create(builder: Request.Builder): Observable<Response> = Observable.create { emitter ->
        if (!emitter.isDisposed) {
            try {
                val response = client.newCall(builder.build()).execute()
                if (response.isSuccessful) {
                    emitter.onNext(response)
                    emitter.onComplete()
                } else {
                    emitter.onError(Throwable("Cant connect"))
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }
}
