/*
 * Defers building the real call factory until the first request, then forwards every call to it.
 */
package network

import okhttp3.Call
import okhttp3.Request

class LazyCallFactory(
    private val lazy: Lazy<Call.Factory>
) : Call.Factory {

    override fun newCall(request: Request): Call {
        return lazy.value.newCall(request)
    }
}
