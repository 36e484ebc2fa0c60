/*
 * Button listener for an SSL error prompt that either proceeds with or cancels the load. Either
 * way, it then tells the web view client about the error.
 */
package app.webview

import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import li.yapp.sdk.fragment.webview.YLCustomDetailFragment

class SslErrorClickListener(
    private val handler: SslErrorHandler,
    private val client: YLCustomDetailFragment.BaseWebViewClient,
    private val error: SslError,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Mode 0 proceeds despite the error, any other mode cancels the load
        when (mode) {
            0 -> {
                handler.proceed()
                // The handler is resolved first, so the load is decided before the client handles
                // the error.
                client.handleSslError(error)
            }

            else -> {
                handler.cancel()
                client.handleSslError(error)
            }
        }
    }
}
