/*
 * Drives BeaconReceiver end to end against the local BeaconCloud under Robolectric. It covers
 * start-up authentication and loading, saved-token reuse, error reporting, a scanned beacon
 * running its action, and uploads of user and app data. TestCloud.reset runs as each test instance
 * is built. It clears requests, logs, tokens and profiles and drops the previous singleton
 * receiver. The SDK works on its own thread, so every test waits with await for a request or
 * listener call before asserting.
 */
package io.tangerine.beaconreceiver.android.sdk

import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import org.robolectric.RuntimeEnvironment
import io.tangerine.beaconreceiver.android.sdk.TestCloud.await
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver
import io.tangerine.beaconreceiver.android.sdk.application.HandsetId
import io.tangerine.beaconreceiver.android.sdk.application.TGRReceiver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.content.Intent

@RunWith(RobolectricTestRunner::class)
class BeaconReceiverTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is the SDK's own preference file, read to check the stored auth response, the
     * foreground flag and the token expiry.
     */
    private val prefs = context.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE)
    private val cloud = TestCloud.reset()
    private val listener = RecordingListener()

    /** Beacon 12345 in the TGR layout (company 4E 01), nRF51 firmware 0x0010. */
    private val record = byteArrayOf(2, 1, 6, 0x1B, -1, 0x4E, 1, -16, -15, 0, 0, 0, 1, 0, 0, 0x30, 0x39,
        1, 2, 3, 4, 5, 6, 7, 8, 5, -28, 0x30, 1, 0, 0x10)

    @Before
    fun bluetoothOn() {
        // The adapter is enabled before each test so that start-up and scanning see Bluetooth as
        // on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    /**
     * The IDs of 1 passed here are the values expected as developerID, appID and serviceID in the
     * AuthApp query.
     */
    private fun start(): BeaconReceiver = BeaconReceiver.getInstance(context, listener).apply {
        handsetIdMode = HandsetId.Type.Guid
        initialize(1, 1, 1, true, true)
    }

    @Test
    fun authenticatesThenLoadsActionListInitParamsAndCalibration() {
        start()
        // The calibration request serves as the signal that start-up loading has gone far enough
        // to check the other calls.
        await { cloud.requests.any { it.contains("GetRSSICalibrationApp") } }
        assertTrue(cloud.requests[0].contains("/AuthApp?developerID=1&appID=1&serviceID=1&handsetID="))
        assertTrue(cloud.requests.any { it.contains("GetActionListApp?accessToken=tok-") })
        assertTrue(cloud.requests.any { it.contains("GetInitParamsApp") })
        // The stored auth response must contain the token, which the next test relies on for
        // reuse.
        assertTrue(prefs.getString("TGR_AUTH_RESPONSE_JSON", "")!!.contains("tok-"))
        assertEquals("ON", prefs.getString("IS_FOREGROUND_SERVICE", null))
    }

    @Test
    fun savedTokenIsReusedUntilItExpires() {
        // Run 0 authenticates, run 1 finds the saved unexpired token and skips AuthApp, and run 2
        // authenticates again after the expiry is forced to 0.
        repeat(3) { run ->
            if (run == 2) prefs.edit().putLong("TGR_AUTH_TOKEN_EXPIRATION_DATE", 0).commit()
            // The singleton is dropped and the log cleared, so each run starts a new receiver and
            // requests[0] is its first call.
            TestCloud.forgetReceiver()
            cloud.requests.clear()
            start()
            await { cloud.requests.any { it.contains("GetRSSICalibrationApp") } }
            assertEquals(run != 1, cloud.requests[0].contains("/AuthApp?"))
        }
    }

    @Test
    fun errorStatusFromAuthReachesOnError() {
        // Service ID 9 is expected to be refused by the cloud, with the message reaching onError
        // wrapped in a TGRException. It is restored in finally because the cloud object is shared
        // with later tests.
        cloud.serviceId = 9
        try {
            start()
            await { listener.calls.isNotEmpty() }
            assertEquals("error NetworkAuth io.tangerine.beaconreceiver.android.sdk.TGRException: invalid credentials", listener.calls[0])
        } finally {
            cloud.serviceId = 1
        }
    }

    @Test
    fun scannedBeaconRunsItsActionWithDetailsImageNotificationAndLogs() {
        val receiver = start()
        await { cloud.requests.any { it.contains("GetRSSICalibrationApp") } }
        receiver.startScanning()
        // Idling the main looper runs any work startScanning posted there before the scan
        // callbacks are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // The same advertisement is delivered three times. The test expects this to produce an
        // enter event and two SetLogBeacon posts: one IOT_SENSOR entry for beacon 12345 and one
        // ACTION entry for action 12.
        repeat(3) {
            shadowOf(scanner).scanCallbacks.first().onScanResult(1, ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0))
        }
        await { listener.calls.contains("enter 1") && cloud.logs["SetLogBeacon"]?.size == 2 }
        assertEquals("Welcome", listener.details[0].displayTitle)
        assertEquals(1L, listener.params[0]["siteID"])
        assertTrue(cloud.requests.any { it.contains("GetActionDetailsApp?accessToken=tok-1&language=en&actionID=12&") })
        assertTrue(cloud.requests.any { it.contains("GetAppImage?appID=1&accessToken=tok-1&imageID=1") })
        assertTrue(cloud.logs["SetLogBeacon"]!!.any { it.contains("\"logType\":\"IOT_SENSOR\"") && it.contains("\"beaconID\":12345") })
        assertTrue(cloud.logs["SetLogBeacon"]!!.any { it.contains("\"logType\":\"ACTION\"") && it.contains("\"actionID\":12") })
        // The notification is found by its title from the action details. Its text must match the
        // details too.
        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .first { it.extras.getString(Notification.EXTRA_TITLE) == "Welcome" }
        assertEquals("10% off today", notification.extras.getString(Notification.EXTRA_TEXT))

        // a tap on it reaches TGRReceiver, which gives the stored action back with all four parameters
        TGRReceiver().onReceive(context, Intent(TGRReceiver.ACTION_BACKGROUND_NOTIFICATION).putExtra("tgr_notify", 2))
        // Only the notify and tap callbacks add to params, so index 0 comes from the notification
        // and index 1 from this tap.
        assertEquals(listOf("p1", "p2", "p3", "p4"), listOf("parameter", "parameter2", "parameter3", "parameter4").map { listener.params[1][it] })
        // The tap also starts an activity whose data is the action's URL.
        assertEquals("https://shop.example/welcome", shadowOf(context as android.app.Application).nextStartedActivity.dataString)
    }

    @Test
    fun userInfoAndQueuedAppLogsReachTheCloud() {
        val receiver = start()
        receiver.setAppUserId("member-7")
        // Any stored profile is searched, since the test does not depend on the key the cloud
        // files it under.
        await { cloud.profiles.values.any { it.get("appUserID").asString == "member-7" } }
        // Ten entries are queued. The first SetLogApp post already contains the tenth, screen 9,
        // so nothing was posted before it was queued.
        repeat(10) { receiver.sendAppData(JSONObject().put("screen", it)) }
        await { cloud.logs["SetLogApp"] != null }
        // The quotes appear escaped because the app data travels as a JSON string inside the
        // posted log.
        assertTrue(cloud.logs["SetLogApp"]!![0].contains("{\\\"screen\\\":9}"))
    }
}
