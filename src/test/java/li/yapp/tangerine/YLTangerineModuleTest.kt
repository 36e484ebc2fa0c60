/*
 * Tests YLTangerineModule against the beacon SDK and TestCloud. Results are checked through the
 * SDK's BeaconReceiver instance and the "preference_beacon_receiver" preferences. Each test sets
 * permissions and Bluetooth on the Robolectric shadows before calling setup, because setup
 * branches on them. With permissions granted, setup starts the SDK at once; without them, it shows
 * YLPermissionHelper's dialog and waits for onRequestPermissionsResult. The activity, module and
 * preferences are fields, so JUnit creates fresh ones for each test.
 */
package li.yapp.tangerine

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import io.tangerine.beaconreceiver.android.sdk.TestCloud
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver
import io.tangerine.beaconreceiver.android.sdk.application.HandsetId
import li.yapp.sdk.config.YLDefaultManager
import li.yapp.sdk.helper.YLPermissionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class YLTangerineModuleTest {
    /**
     * setup shows its permission dialog through this activity's supportFragmentManager.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val module = YLTangerineModule()
    /**
     * The preferences where setup leaves APPLICATION_ID, SERVICE_ID and IS_SCAN_START.
     */
    private val prefs = activity.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE)
    private val all = (YLTangerineModule.requiredPermissions + YLTangerineModule.backgroundPermissions).map { it.value }

    @Before
    fun cloud() {
        TestCloud.reset()
    }

    /**
     * The effects of setup are asserted only after the main looper's queued tasks have run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun setupWithPermissionsStartsTheSdkAndToastsWhenBluetoothIsOff() {
        assertTrue(module.useTangerine(activity.application))
        shadowOf(activity.application).grantPermissions(*all.toTypedArray())
        // With Bluetooth off, setup still starts the SDK but shows the bluetooth_not_enable toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        module.setup(activity)
        idle()
        assertEquals(HandsetId.Type.Guid, BeaconReceiver.getInstance().handsetIdMode)
        assertEquals(1, prefs.getInt("APPLICATION_ID", -1))
        assertEquals(activity.getString(li.yapp.sdk.R.string.bluetooth_not_enable), ShadowToast.getTextOfLatestToast())
        // Authentication with the cloud completes after setup returns, so it is awaited.
        TestCloud.await { TestCloud.cloud.requests.any { it.contains("AuthApp") } }
    }

    @Test
    fun setupWithoutPermissionsAsksThenSetsUpOnGrant() {
        // No permissions are granted, so setup shows the explanation dialog first.
        module.setup(activity)
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("YLPermissionHelper") as YLPermissionHelper.MessageDialog
        (dialog.dialog as androidx.appcompat.app.AlertDialog).getButton(android.app.Dialog.BUTTON_POSITIVE).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(YLPermissionHelper.REQUEST_CODE, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // After the request, the SDK has still not been created.
        assertNull(BeaconReceiver.getInstance())

        shadowOf(activity.application).grantPermissions(*all.toTypedArray())
        // Robolectric does not deliver permission results, so the grant is passed to the module
        // directly, with one PERMISSION_GRANTED per requested permission.
        module.onRequestPermissionsResult(activity, YLPermissionHelper.REQUEST_CODE, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(1, prefs.getInt("SERVICE_ID", -1))
    }

    @Test
    fun memberIdFollowsDefaultsUntilRelease() {
        shadowOf(activity.application).grantPermissions(*all.toTypedArray())
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        module.setup(activity)
        idle()
        // With Bluetooth on, scanning is marked as started.
        assertTrue(prefs.getBoolean("IS_SCAN_START", false))
        YLDefaultManager.getInstance(activity).externalMemberId = "m-1"
        // While the module is set up, a member id set through YLDefaultManager reaches the
        // receiver.
        assertEquals("m-1", BeaconReceiver.getInstance().appUserId)
        module.release(activity.application)
        // After release, scanning is marked as stopped. Later member id changes no longer reach
        // the receiver, which keeps "m-1".
        assertFalse(prefs.getBoolean("IS_SCAN_START", true))
        YLDefaultManager.getInstance(activity).externalMemberId = "m-2"
        assertEquals("m-1", BeaconReceiver.getInstance().appUserId)
    }
}
