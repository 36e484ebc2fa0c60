/*
 * An RxJava Function that casts its input to a URL string, builds a GET request for it, and
 * returns what RequestCacheObservable.create makes from that builder.
 */
package app.mapper

import io.reactivex.functions.Function
import li.yapp.sdk.rx.request.RequestCacheObservable
import okhttp3.Request

internal class RequestCacheFunction(
    private val observable: RequestCacheObservable,
    private val mode: Int
) : Function<Any?, Any?> {

    override fun apply(url: Any?): Any? {
        when (mode) {
            0 -> {
                return observable.create(Request.Builder().url(url as String).get())
            }
            else -> {
                return observable.create(Request.Builder().url(url as String).get())
            }
        }

    }

}
