package li.yapp.sdk.rx.request

import app.dispatch.MultiCallback
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

@Singleton
class RequestCacheObservable @Inject constructor(val client: OkHttpClient) {

    // One HTTP call per subscription: the response on success, "Cant connect" on an error status.
    @Suppress("UNCHECKED_CAST")
    fun create(builder: Request.Builder): Observable<Response> = Observable.create(MultiCallback(builder, this, 0)) as Observable<Response>
}
