/*
 * The screen loads the feed through the base request with a RedirectConsumer, and loadUrl shows
 * its page, marking the screen as loaded so that onResume may reload it. BaseWebViewClient reports
 * page progress back to this fragment, reads a page's form fields before the page is left and
 * hands each value to FormValueCallback, and asks about certificate errors through a dialog. Back
 * goes through the page history only while canGoBack is set. Inside a scroll menu, scrolling the
 * page is coordinated with the parent pager.
 */
package li.yapp.sdk.fragment.webview

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import androidx.viewpager2.widget.ViewPager2
import app.callback.RedirectConsumer
import app.listeners.ActionClickListener
import app.webview.FormValueCallback
import app.webview.PagerScrollListener
import app.webview.SslErrorClickListener
import app.webview.WebViewRefresher
import dagger.hilt.EntryPoints
import io.reactivex.functions.Consumer
import li.yapp.sdk.R
import li.yapp.sdk.core.domain.entity.WebFormAutoCompleteSetting
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.features.scrollmenu.presentation.view.YLScrollMenuFragment
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.gson.fragmented.YLCustomDetailJSON
import li.yapp.sdk.rx.request.RequestObservable
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.custom.YLSwipeRefreshWebView

/**
 * A web page given by a feed (YLCustomDetailJSON): the feed's first link is shown in a web view
 * that a pull reloads. Pages of the app's server get the signed-in member's headers.
 */
open class YLCustomDetailFragment : YLBaseFragment() {

    /**
     * Stored by code outside this class; the methods here never read it.
     */
    var feed: YLCustomDetailJSON.Feed? = null
    var autoCompleteRepository: WebFormAutoCompleteRepository? = null
    var progressBar: ProgressBar? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var webView: YLSwipeRefreshWebView? = null

    // Reload the page each time the screen comes back.
    var isAutoReloading = false

    // Back goes back in the page's history first.
    var canGoBack = false

    /**
     * Set by loadUrl; until then onResume never reloads.
     */
    private var loaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_custom_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progress_bar)
        // A local copy for the lambdas below, and also assigned to the property.
        val webView = view.findViewById<YLSwipeRefreshWebView>(R.id.web_view).also { webView = it }
        // Required for the evaluateJavascript calls that read form fields.
        webView.settings.javaScriptEnabled = true
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            // Starts disabled, so pulling does nothing until isEnabled is turned on.
            isEnabled = false
            setOnRefreshListener(WebViewRefresher(webView))
        }
        autoCompleteRepository = WebFormAutoCompleteRepository(requireContext())
        // Bound to the view's lifecycle, so the callback is removed along with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (canGoBack && webView.canGoBack()) {
                    webView.goBack()
                } else {
                    // Disabling before calling onBackPressed makes the dispatcher pass back to the
                    // next handler instead of calling this one again in a loop.
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        })
        requestObservable = RequestObservable(tabbarLink._href, YLCustomDetailJSON::class.java,
            RedirectConsumer(this, this, requireActivity(), webView, 1), Consumer { showReloadDataErrorSnackbar() })
        // In a scroll menu's page, the pager does not swipe while the page scrolls.
        if (arguments?.getBoolean("BUNDLE_IS_IN_SCROLL_MENU", false) == true) {
            // Only a pager that currently takes swipes gets the listener; without a parent scroll
            // menu or pager, nothing is attached.
            YLScrollMenuFragment.getParentScrollMenuFragment(this)?.view?.findViewById<ViewPager2>(R.id.scroll_menu_pager)
                ?.takeIf { it.isUserInputEnabled }
                ?.let { webView.setOnScrollChangeListener(PagerScrollListener(it, Handler(Looper.getMainLooper()))) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume after the first load, not on the first resume.
        if (loaded && isAutoReloading) webView?.reload()
    }

    fun setWebViewClient(repository: WebFormAutoCompleteRepository?) {
        // With no repository given, a new one with no encryption settings is used.
        webView?.webViewClient = BaseWebViewClient(this, repository ?: WebFormAutoCompleteRepository(requireContext()))
    }

    fun loadUrl(activity: Activity, webView: YLSwipeRefreshWebView, url: String, extraHeaders: Map<String, String>?) {
        // Marked before loading so onResume reloads from now on; null headers are sent as an empty
        // map.
        loaded = true
        webView.loadUrl(url, extraHeaders ?: emptyMap())
    }

    // The member's sign-in headers, only for pages of the app's own server.
    fun getExtraHeaders(activity: Activity, url: String): Map<String, String>? {
        val entryPoint = EntryPoints.get(activity.applicationContext, YLAppModule.AppEntryPoint::class.java)
        // Compares only hosts; another host, or a url without one, gets null and so no member
        // headers.
        if (Uri.parse(url).host != entryPoint.server().host) return null
        return entryPoint.authenticationManager().get().headers()
    }

    /**
     * Shows the loading progress, ends a pull refresh, and asks before showing a page whose
     * certificate fails.
     */
    open class BaseWebViewClient(val fragment: Fragment, val settings: WebFormAutoCompleteRepository) : WebViewClient() {

        /**
         * The open certificate dialog, cleared by handleSslError.
         */
        private var sslErrorDialog: AlertDialog? = null

        /**
         * Only a YLCustomDetailFragment host shows progress; any other fragment gets none.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            (fragment as? YLCustomDetailFragment)?.progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            (fragment as? YLCustomDetailFragment)?.apply {
                progressBar?.visibility = View.GONE
                // Also ends the spinner of a pull refresh.
                swipeRefreshLayout?.isRefreshing = false
            }
        }

        // Before the page is left (a link, or its form sent), the values of its form's named fields
        // are read and kept for auto-complete under the page's url.
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // Without a current page url (the first load) there are no fields to read.
            val pageUrl = view.url ?: return false
            // Runs asynchronously; the result is a JSON array of the field names, which Gson reads
            // below.
            view.evaluateJavascript(FORM_FIELD_NAMES) { names ->
                val keys = YLGsonUtil.gson().fromJson(names, Array<String>::class.java) ?: return@evaluateJavascript
                val formData = ArrayList<WebFormAutoCompleteSetting.Item.Field>()
                keys.forEachIndexed { index, key ->
                    val script = "document.getElementsByName(${YLGsonUtil.gson().toJson(key)})[0].value"
                    // Every callback shares one formData list and gets its index and the full key
                    // list.
                    view.evaluateJavascript(script, FormValueCallback(formData, key, index, keys, this, pageUrl))
                }
            }
            // Returning false lets the web view load the url itself while the fields are read in
            // the background.
            return false
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            val content = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_ssl_error, null)
            // Proceed and cancel both hand the same handler and error to SslErrorClickListener,
            // told apart by 0 and 1.
            content.findViewById<Button>(R.id.ssl_proceed).setOnClickListener(SslErrorClickListener(handler, this, error, 0))
            content.findViewById<Button>(R.id.ssl_cancel).setOnClickListener(SslErrorClickListener(handler, this, error, 1))
            content.findViewById<Button>(R.id.ssl_copy).setOnClickListener(ActionClickListener(this, error, 11))
            // Not cancelable, so the page waits until a button is pressed.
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

        companion object {
            /**
             * Returns the name of each element that has a name attribute inside any form, in
             * document order; a name used twice appears twice.
             */
            private const val FORM_FIELD_NAMES =
                "Array.prototype.map.call(document.querySelectorAll('form [name]'), function(e) { return e.name })"
        }
    }
}
