/*
 * Turns a click into one of four responses chosen by action: closing the activity, opening this
 * app's system settings page, or requesting one of two permission sets through YLPermissionHelper.
 */
package app.clicklistener

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import androidx.fragment.app.FragmentActivity

import li.yapp.sdk.helper.YLPermissionHelper
import li.yapp.tangerine.YLTangerineModule

class ActivityClickListener(
        val activity: FragmentActivity,
        val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any action other than 0, 1 or 2 falls to the background permission request. That
        // includes negative values.
        when (action) {
            0 -> activity.finish()
            1 -> {
                // Opens the system settings page of this app
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:" + activity.packageName)
                activity.startActivity(intent)
            }
            2 -> YLPermissionHelper.requestPermissions(activity, YLTangerineModule.requiredPermissions, false)
            else -> YLPermissionHelper.requestPermissions(activity, YLTangerineModule.backgroundPermissions, false)
        }
    }
}
