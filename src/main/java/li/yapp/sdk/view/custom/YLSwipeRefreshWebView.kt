package li.yapp.sdk.view.custom

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

// The web view inside a SwipeRefreshLayout: a pull reloads it (app.webview.WebViewRefresher).
class YLSwipeRefreshWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
