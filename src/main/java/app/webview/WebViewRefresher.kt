/*
 * Reloads the web view when the user pulls down to refresh.
 */
package app.webview

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import li.yapp.sdk.view.custom.YLSwipeRefreshWebView

class WebViewRefresher(private val webView: YLSwipeRefreshWebView) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        webView.reload()
    }
}
