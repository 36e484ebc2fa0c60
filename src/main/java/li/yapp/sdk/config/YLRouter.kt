package li.yapp.sdk.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import li.yapp.sdk.R
import li.yapp.sdk.YLSplashActivity
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.model.YLRedirectConfig
import okhttp3.Response

class YLRouter {

    companion object {
        private const val TAG = "YLRouter"

        // Prefixes of the urls outside the web that the app may open (the tabbar's deepLinkAllowList).
        private var deepLinkAllowUrlList: List<String> = emptyList()

        @JvmStatic
        fun setDeepLinkAllowUrlList(list: List<String>?) {
            deepLinkAllowUrlList = list ?: emptyList()
        }

        /**
         * Opens url from fragment: a web url (when openWebPage, or when it has a screen in the app)
         * or an allowed deep link. A web url left to the caller gives WebPage; any other url gives
         * Error.
         */
        @JvmStatic
        @JvmOverloads
        fun redirectToUrl(fragment: Fragment, url: String?, openWebPage: Boolean = true): YLRouterRedirectResult {
            val href = url ?: ""
            val scheme = Uri.parse(href).scheme
            val isWeb = scheme == "http" || scheme == "https"
            return when {
                isWeb && !openWebPage && Router().resolveFragment(fragment.requireActivity(), href, null) == null ->
                    YLRouterRedirectResult.WebPage
                isWeb || deepLinkAllowUrlList.any { href.startsWith(it) } -> {
                    YLRedirectConfig.from(fragment).fakeEntry(href).redirect()
                    YLRouterRedirectResult.Success
                }
                else -> YLRouterRedirectResult.Error(YLRouterRedirectResult.Message(R.string.redirect_error))
            }
        }

        @JvmStatic
        fun redirectToFakeEntry(context: Context, url: String) {
            YLRedirectConfig(context, null).fakeEntry(url).redirect()
        }

        // Responses handed to the router are written to the log.
        @JvmStatic
        fun handleFirstResponse(response: Response) {
            Log.d(TAG, "[first] ${response.code} ${response.request.url}")
        }

        @JvmStatic
        fun handleSecondResponse(response: Response) {
            Log.d(TAG, "[second] ${response.code} ${response.request.url}")
        }

        // Starts the app again from the splash, in a new task.
        @JvmStatic
        fun restartApp(activity: Activity) {
            activity.startActivity(
                Intent(activity, YLSplashActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            activity.finish()
        }
    }
}
