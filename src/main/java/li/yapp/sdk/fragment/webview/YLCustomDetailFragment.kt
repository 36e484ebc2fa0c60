package li.yapp.sdk.fragment.webview

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.webview.SslErrorClickListener
import app.webview.WebViewRefresher
import dagger.hilt.EntryPoints
import io.reactivex.functions.Consumer
import li.yapp.sdk.R
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.gson.fragmented.YLCustomDetailJSON
import li.yapp.sdk.rx.request.RequestObservable
import li.yapp.sdk.view.custom.YLSwipeRefreshWebView

/**
 * A web page given by a feed (YLCustomDetailJSON): the feed's first link is shown in a web view
 * that a pull reloads. Pages of the app's server get the signed-in member's headers.
 */
open class YLCustomDetailFragment : YLBaseFragment() {

    var feed: YLCustomDetailJSON.Feed? = null
    var autoCompleteRepository: WebFormAutoCompleteRepository? = null
    var progressBar: ProgressBar? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var webView: YLSwipeRefreshWebView? = null

    // Reload the page each time the screen comes back.
    var isAutoReloading = false

    // Back goes back in the page's history first.
    var canGoBack = false

    private var loaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_custom_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progress_bar)
        val webView = view.findViewById<YLSwipeRefreshWebView>(R.id.web_view).also { webView = it }
        webView.settings.javaScriptEnabled = true
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            isEnabled = false
            setOnRefreshListener(WebViewRefresher(webView))
        }
        autoCompleteRepository = WebFormAutoCompleteRepository(requireContext())
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (canGoBack && webView.canGoBack()) {
                    webView.goBack()
                } else {
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        })
        // join point: app.callback.RedirectConsumer kind 1 (this, this, activity, webView) takes the
        // loaded document over (router check, auto-complete keys, progress colour); until then the
        // page is shown directly.
        requestObservable = RequestObservable(tabbarLink._href, YLCustomDetailJSON::class.java, Consumer {
            val json = it as YLCustomDetailJSON
            feed = json.feed
            tabbarLink = json.feed.link[0]
            setWebViewClient(autoCompleteRepository)
            loadUrl(requireActivity(), webView, tabbarLink._href, getExtraHeaders(requireActivity(), tabbarLink._href))
            isAutoReloading = json.feed.getParsedCategory(requireActivity())?.isAutoReloading ?: false
            canGoBack = json.feed.getParsedCategory(requireActivity())?.canGoBack ?: false
        }, Consumer { showReloadDataErrorSnackbar() })
    }

    override fun onResume() {
        super.onResume()
        if (loaded && isAutoReloading) webView?.reload()
    }

    fun setWebViewClient(repository: WebFormAutoCompleteRepository?) {
        webView?.webViewClient = BaseWebViewClient(this, repository ?: WebFormAutoCompleteRepository(requireContext()))
    }

    fun loadUrl(activity: Activity, webView: YLSwipeRefreshWebView, url: String, extraHeaders: Map<String, String>?) {
        loaded = true
        webView.loadUrl(url, extraHeaders ?: emptyMap())
    }

    // The member's sign-in headers, only for pages of the app's own server.
    fun getExtraHeaders(activity: Activity, url: String): Map<String, String>? {
        val entryPoint = EntryPoints.get(activity.applicationContext, YLAppModule.AppEntryPoint::class.java)
        if (Uri.parse(url).host != entryPoint.server().host) return null
        return entryPoint.authenticationManager().get().headers()
    }

    /**
     * Shows the loading progress, ends a pull refresh, and asks before showing a page whose
     * certificate fails.
     */
    open class BaseWebViewClient(val fragment: Fragment, val settings: WebFormAutoCompleteRepository) : WebViewClient() {

        private var sslErrorDialog: AlertDialog? = null

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            (fragment as? YLCustomDetailFragment)?.progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            (fragment as? YLCustomDetailFragment)?.apply {
                progressBar?.visibility = View.GONE
                swipeRefreshLayout?.isRefreshing = false
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            val content = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_ssl_error, null)
            content.findViewById<Button>(R.id.ssl_proceed).setOnClickListener(SslErrorClickListener(handler, this, error, 0))
            content.findViewById<Button>(R.id.ssl_cancel).setOnClickListener(SslErrorClickListener(handler, this, error, 1))
            // join point: app.listeners.ActionClickListener kind 11 (this, error) copies the error.
            sslErrorDialog = AlertDialog.Builder(fragment.requireContext())
                .setMessage(error.toString())
                .setView(content)
                .setCancelable(false)
                .show()
        }

        // The user has answered for this error.
        fun handleSslError(error: SslError) {
            sslErrorDialog?.dismiss()
            sslErrorDialog = null
        }
    }
}
