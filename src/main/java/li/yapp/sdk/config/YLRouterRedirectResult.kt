package li.yapp.sdk.config

import android.content.Context

sealed class YLRouterRedirectResult {
    // The app opened the url itself.
    object Success : YLRouterRedirectResult()

    // The url cannot be opened; errorMessage tells why.
    class Error(val errorMessage: Message) : YLRouterRedirectResult()

    // A web page the caller shows itself.
    object WebPage : YLRouterRedirectResult()

    class Message(private val resId: Int) {
        fun get(context: Context): String = context.getString(resId)
    }
}
