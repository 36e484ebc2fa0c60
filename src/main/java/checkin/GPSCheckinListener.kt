/*
 * Handles the two dialog steps of GPS check-in. Picking a shop sends that shop's analytics event.
 * If the entry has no transition, an error dialog is shown; otherwise the check-in dialog opens
 * with the transition href. When that dialog completes, the returned action is parsed as a URI,
 * which is then either redirected through the check-in's redirect handler or reported as an error.
 */
package checkin

import android.net.Uri
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.features.checkin.presentation.YLGPSCheckin
import li.yapp.sdk.features.checkin.presentation.view.YLCheckinDialog
import li.yapp.sdk.features.checkin.presentation.view.YLShopListDialog
import li.yapp.sdk.model.gson.fragmented.YLGPSCheckinJSON

class GPSCheckinListener(val checkin: YLGPSCheckin) : YLShopListDialog.OnShopEntrySelectedListener, YLCheckinDialog.OnCheckinCompletionListener {

    override fun onShopEntrySelected(shopEntry: YLGPSCheckinJSON.Entry) {
        kotlin.run {
            val event = shopEntry.analytics
            // The event is sent before the transition check, so a selection is tracked even when
            // the check-in then fails.
            YLAnalytics.sendEventForGPSCheckin(checkin.activity, event)
        }

        if (shopEntry.transition == null) {

            kotlin.run {
                val message = checkin.activity.getString(R.string.checkin_dialog_checkin_error)
                val positiveText = checkin.activity.getString(R.string.checkin_dialog_ok)
                checkin.showDialog(message, positiveText, null, null, null)
            }

        } else {

            val supportFragmentManager: FragmentManager = checkin.activity.supportFragmentManager
            // An existing check-in dialog is removed synchronously before a new one is shown, so
            // only one stays under this tag.
            supportFragmentManager.findFragmentByTag("YLCheckinDialogFragment")?.let { fragment ->
                val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                transaction.remove(fragment)
                transaction.commitNow()
            }

            YLCheckinDialog
                .newInstance(
                    title = shopEntry.title,
                    message = checkin.activity.getString(R.string.checkin_dialog_checkin_complete),
                    href = shopEntry.transition._href
                ).also { checkinDialog ->
                    checkinDialog.setCheckinCompletionListener(checkin.checkinCompletionListener)
                }.show(supportFragmentManager, "YLCheckinDialogFragment")

        }
    }

    override fun onCheckinCompleted(action: String) {
        Uri.parse(action).also { uri ->
            val scheme = uri.scheme
            val path = uri.path
            if (scheme.isNullOrEmpty() || path.isNullOrEmpty()) {
                checkin.handleError()
            } else {
                // The URI is redirected with the type "application/json".
                checkin.redirectHandler.redirect(checkin.activity, uri, "application/json")
            }
        }
    }
}
