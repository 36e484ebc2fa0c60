/*
 * Redirects from the main activity to an entry built from the held value, read according to mode.
 * Mode 0 reads a URL string and mode 1 a YLLink. Any other mode reads an ActivityResult whose
 * "link" extra holds a JSON-encoded YLLink.
 */
package app.pointcard

import androidx.activity.result.ActivityResult
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.activity.YLMainActivity

internal class MainActivityAction(
    private val value: Any,
    private val mode: Int
) : YLApplication.MainActivityRunnable {

    override fun run(activity: YLMainActivity) {
        when (mode) {
            0 -> {
                YLRedirectConfig.from(activity)
                    .fakeEntry(value as String).redirect()
            }
            1 -> {
                YLRedirectConfig.from(activity)
                    .fakeEntry(value as YLLink).redirect()
            }
            else -> {
                (value as ActivityResult).data?.getStringExtra("link")?.let {
                    // If the intent, the extra or the string is missing or empty, the action ends
                    // without redirecting.
                    if (it.isEmpty()) {
                        return
                    }
                    // The extra is parsed with the shared Gson instance before the redirect.
                    val link = YLGsonUtil.gson().fromJson(it, YLLink::class.java)
                    YLRedirectConfig.from(activity)
                        .fakeEntry(link).redirect()
                }
            }
        }
    }
}
