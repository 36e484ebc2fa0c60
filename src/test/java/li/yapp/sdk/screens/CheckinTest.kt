/*
 * Tests GPS check-in with the location faked through Robolectric shadows. checkinAt grants fine
 * location, enables the GPS provider and sets a location before it opens checkin/1. Near a shop,
 * the shop list and check-in dialogs appear in turn, and confirming leads to the stamp card. Far
 * from every shop, and on a completed check-in with an empty path, alert messages are shown.
 */
package li.yapp.sdk.screens

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import androidx.fragment.app.DialogFragment
import checkin.GPSCheckinListener
import li.yapp.sdk.screens.Screens.idleUntil
import li.yapp.sdk.screens.Screens.screen
import li.yapp.sdk.features.checkin.presentation.YLGPSCheckin
import li.yapp.sdk.features.checkin.presentation.view.YLGPSCheckinFragment
import li.yapp.sdk.fragment.YLStampcardFragment
import li.yapp.sdk.view.activity.YLMainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CheckinTest {

    private fun checkinAt(lat: Double, lng: Double): YLMainActivity {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted before the screen opens, so reading the location needs no
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fake location is in place before the check-in screen starts.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })
        return Screens.open("checkin/1").also { it.screen<YLGPSCheckinFragment>() }
    }

    private fun YLMainActivity.dialog(tag: String): AlertDialog {
        // Dialog fragments show asynchronously, so this waits until the fragment under tag exists
        // and its dialog is showing; the cast after it throws if the dialog is not an AlertDialog.
        idleUntil { (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true }
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    }

    @Test
    fun nearShopChecksInAndOpensItsLink() {
        val main = checkinAt(35.66, 139.70)
        val shops = main.dialog("YLShopListDialogFragment")
        // Exactly one shop is listed for these coordinates.
        assertEquals(1, shops.listView.adapter.count)
        shops.listView.performItemClick(null, 0, 0)
        // Confirming the check-in dialog leads to the shop's link, the stamp card screen.
        main.dialog("YLCheckinDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        main.screen<YLStampcardFragment>()
    }

    @Test
    fun noShopNearOrActionWithoutPathShowsDialogs() {
        val main = checkinAt(0.0, 0.0)
        // The check-in's progress dialog is an AlertDialog too: wait for the one after it.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog().let { it?.isShowing == true && it !is ProgressDialog } }
        assertEquals("No shop is near you.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // A YLGPSCheckin built with an empty path gives the cannot-check-in message when a
        // check-in completes.
        GPSCheckinListener(YLGPSCheckin(main, "")).onCheckinCompleted("abc")
        assertEquals("This shop cannot be checked in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
