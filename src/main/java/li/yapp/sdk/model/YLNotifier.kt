package li.yapp.sdk.model

import android.util.Log
import li.yapp.sdk.model.gson.fragmented.YLNotifyNotificationJSON

/** Shows the app's notices, and reports the errors of loading them. */
object YLNotifier {
    private const val TAG = "YLNotifier"

    // A document without entries has nothing to show.
    @JvmStatic
    fun showNotification(show: (YLNotifyNotificationJSON) -> Unit, json: YLNotifyNotificationJSON) {
        if (json.feed.entry.isNotEmpty()) show(json)
    }

    @JvmStatic
    fun handleError(t: Throwable) {
        Log.w(TAG, "[notification][error] " + t.message, t)
    }
}
