/*
 * Tests two TGRReceiver paths. A restart depends on stored scan and foreground flags plus stored
 * IDs. A notification tap with no live receiver creates one and keeps the notify ID in
 * preferences.
 */
package io.tangerine.beaconreceiver.android.sdk.application

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import io.tangerine.beaconreceiver.android.sdk.TestCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TGRReceiverTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE)

    @Test
    fun restartResumesScanningOnlyWhenScanAndForegroundAreOn() {
        TestCloud.reset()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Scanning is marked on but the foreground flag is OFF, so the restart is expected to
        // create no receiver.
        prefs.edit().putBoolean("IS_SCAN_START", true).putString("IS_FOREGROUND_SERVICE", "OFF").apply()
        TGRReceiver().onReceive(context, Intent(TGRReceiver.ACTION_RESTART_SCAN_SERVICE))
        assertNull(BeaconReceiver.getInstance())

        // With the app's foreground status ON and the three IDs stored, a boot broadcast is
        // expected to build the receiver and register exactly one scan callback.
        prefs.edit().putString("TGR_FOREGROUND_STATUS_FROM_APP", "ON").putInt("APPLICATION_ID", 1)
            .putInt("DEVELOPER_ID", 1).putInt("SERVICE_ID", 1).apply()
        TGRReceiver().onReceive(context, Intent("android.intent.action.BOOT_COMPLETED"))
        assertNotNull(BeaconReceiver.getInstance())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.size)
        // Waits until the new receiver calls AuthApp, which shows it started with the stored IDs.
        TestCloud.await { TestCloud.cloud.requests.any { it.contains("AuthApp") } }
    }

    @Test
    fun tapWithoutLiveSdkKeepsTheIdForTheApp() {
        TestCloud.reset()
        TGRReceiver().onReceive(context, Intent(TGRReceiver.ACTION_BACKGROUND_NOTIFICATION).putExtra("tgr_notify", 4))
        assertNotNull(BeaconReceiver.getInstance())
        // The ID is kept as the string "4" in preferences.
        assertEquals("4", prefs.getString("TGR_PENDING_NOTIFY_ID", null))
    }
}
