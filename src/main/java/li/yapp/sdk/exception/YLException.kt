package li.yapp.sdk.exception

import android.content.Context

// An app error whose message is a string resource, read in the user's language when shown.
open class YLException(private val messageResId: Int) : Exception() {
    fun getMessage(context: Context): String? = context.getString(messageResId)
}
