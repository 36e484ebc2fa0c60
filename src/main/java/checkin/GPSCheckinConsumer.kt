/*
 * Acts as an RxJava Consumer whose role is fixed by the kind it was built with. Kind 0 handles a
 * timer tick, kind 1 handles a check-in response, and any other kind handles a failure. Every path
 * works on the shared YLGPSCheckin: it cancels its sendDisposable, shows a dialog or the shop
 * list, or reports an error. Each path ends with onSendFinished, except a tick that finds no
 * request still running.
 */
package checkin

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import io.reactivex.functions.Consumer
import li.yapp.sdk.R
import li.yapp.sdk.features.checkin.presentation.YLGPSCheckin
import li.yapp.sdk.features.checkin.presentation.view.YLShopListDialog
import li.yapp.sdk.model.gson.fragmented.YLGPSCheckinJSON
import li.yapp.sdk.util.YLGsonUtil

class GPSCheckinConsumer(
    val checkin: YLGPSCheckin,
    val kind: Int
) : Consumer<Any?> {

    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                // Timer tick: cancel the request if it is still running
                checkin.run {
                    // This is true only when sendDisposable is non-null and not yet disposed, so a
                    // tick that arrives after the request has completed does nothing.
                    if (sendDisposable?.isDisposed == false) {
                        sendDisposable?.dispose()
                        onTimeout()
                        onSendFinished()
                    }
                }
            }
            1 -> {
                // A null value goes to handleError, but a non-null value of another type makes this
                // cast throw.
                val json: YLGPSCheckinJSON? = value as YLGPSCheckinJSON?

                if (json?.feed?.entry != null) {
                    // The entries are turned into a JSON string, because the shop list dialog is
                    // given that string rather than the entry objects.
                    val shopEntryJson = YLGsonUtil.gson().toJson(json.feed.entry)
                    if (json.feed.entry.isEmpty()) {
                        val message = checkin.activity.getString(R.string.checkin_dialog_shop_empty)
                        val positiveText = checkin.activity.getString(R.string.checkin_dialog_cancel)
                        checkin.showDialog(message, positiveText, null, null, null)
                    } else {
                        val supportFragmentManager: FragmentManager = checkin.activity.supportFragmentManager
                        // Any dialog already shown under this tag is removed with commitNow, so
                        // the removal happens at once and the show below does not stack a second
                        // copy.
                        supportFragmentManager.findFragmentByTag("YLShopListDialogFragment")?.let { fragment ->
                            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                            transaction.remove(fragment)
                            transaction.commitNow()
                        }
                        YLShopListDialog.newInstance(
                            title = checkin.activity.getString(R.string.checkin_dialog_shop_selection),
                            entryJson = shopEntryJson
                        ).apply {
                            setShopEntrySelectedListener(checkin.shopEntrySelectedListener)
                        }.show(supportFragmentManager, "YLShopListDialogFragment")
                    }
                } else {
                    checkin.handleError()
                }

                // This runs after both the success branch and the handleError branch.
                checkin.onSendFinished()
            }
            else -> {
                // Any kind other than 0 or 1 is treated as a failure, whatever the value is.
                checkin.run {
                    handleError()
                    onSendFinished()
                }
            }
        }
    }
}
