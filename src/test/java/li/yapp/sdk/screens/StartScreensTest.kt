/*
 * Robolectric tests that take the app from its start into its screens through the Screens helpers,
 * then wait with idleUntil or TestCloud.await for asynchronous work before asserting. Within a
 * test, state from one start carries into the next: the YLBigBang preferences, the stored
 * activation code, the device ids the StubServer has recorded and its changed answers. The order
 * of steps inside each test therefore matters. The in-store test grants permissions and enables
 * Bluetooth before opening the main screen, then feeds a scan result by hand and watches the
 * in-store button appear and hide.
 */
package li.yapp.sdk.screens

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import io.tangerine.beaconreceiver.android.sdk.TestCloud
import io.tangerine.beaconreceiver.android.sdk.application.InStoreBeaconCacheManager
import li.yapp.sdk.R
import li.yapp.sdk.YLSplashActivity
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.screens.Screens.idleUntil
import li.yapp.sdk.screens.Screens.open
import li.yapp.sdk.screens.Screens.screen
import li.yapp.sdk.config.YLActivationCodeManager
import li.yapp.sdk.core.presentation.view.YLMoreFragment
import li.yapp.sdk.fragment.YLStampcardFragment
import li.yapp.sdk.view.YLTabBar
import li.yapp.sdk.view.activity.YLMainActivity
import li.yapp.sdk.view.fragment.YLRootFragment
import li.yapp.tangerine.YLTangerineModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class StartScreensTest {

    /**
     * The Robolectric application. Preferences read through it see what the app itself wrote.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startKeepsTheDeviceIdAndBootstrapAndTheNextStartReusesIt() {
        // Mode 0 is Context.MODE_PRIVATE. These preferences hold the karteId and the device id
        // that a start keeps.
        val bigBang = app.getSharedPreferences("YLBigBang", 0)
        val adid = "adid_" + app.packageName
        open("photo/1")
        // Both values are written asynchronously during the start, so the test waits for both
        // before reading them for the comparisons below.
        idleUntil { bigBang.getString("karteId", null) == "karte-1" && bigBang.getString(adid, null) != null }
        val kept = bigBang.getString(adid, null)
        // The count of device ids the server has handed out so far. A second start that asked for
        // a new id would raise it.
        val given = StubServer.deviceIds.size
        // Removing karteId gives the second start something to wait on: its return shows that the
        // second bootstrap has run. commit() writes synchronously, so the removal is in place
        // before the next open.
        bigBang.edit().remove("karteId").commit()
        open("photo/1")
        idleUntil { bigBang.getString("karteId", null) == "karte-1" }
        // The same device id is kept, and the unchanged count shows that no new id was requested.
        assertEquals(kept, bigBang.getString(adid, null))
        assertEquals(given, StubServer.deviceIds.size)
    }

    @Test
    fun moreTabListsTheMarkedEntriesAndOneOpens() {
        val main = open("photo/1")
        // The more entry is the tab bar's last child, and its first child is the view that takes
        // the click.
        val tabs = main.findViewById<YLTabBar>(R.id.tab_bar)
        (tabs.getChildAt(tabs.childCount - 1) as LinearLayout).getChildAt(0).performClick()
        // The more screen's view is a LinearLayout of TextViews, one per listed entry. Exactly one
        // entry, "Stamp card", is expected.
        val list = main.screen<YLMoreFragment>().requireView() as LinearLayout
        assertEquals(listOf("Stamp card"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        list.getChildAt(0).performClick()
        val entry = main.screen<YLRootFragment>()
        // The entry's screen is placed in YLRootFragment's child fragment manager by an
        // asynchronous transaction, hence the wait.
        idleUntil { entry.childFragmentManager.findFragmentById(R.id.content_fragment) is YLStampcardFragment }
    }

    @Test
    fun activationCodeIsRefusedAndATabbarNamingItKeepsItForTheNextStart() {
        fun start(): YLSplashActivity {
            // Every call builds a new splash activity for the same link, which carries code c-1 on
            // the photo/1 path of the server's address.
            val link = Uri.parse(StubServer.start() + "photo/1?code=c-1")
            return Robolectric.buildActivity(YLSplashActivity::class.java, Intent(app, YLSplashActivity::class.java).setData(link)).setup().get()
        }
        // With changed emptied, the first start gets the server's unchanged answers.
        StubServer.changed.clear()
        val refused = start()
        idleUntil { (app as YLApplication).tabbarJson != null }
        // Once the tabbar has loaded, about one more second of idling (50 rounds of 20 ms) gives a
        // late activity start time to show up. The test requires that none comes.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertNull(shadowOf(refused).peekNextStartedActivity())
        // A refused code is not stored: the preference stays empty.
        assertEquals("", YLActivationCodeManager(app).preferences.activationCode)

        // behind the check: the server's tabbar for the code names it
        StubServer.changed["activation"] = """{"feed": {"contributor": [{"uri": "native://?code=c-1"}], "entry": []}}"""
        // This start gets the changed "activation" answer, whose contributor uri carries code=c-1.
        // It moves on to another activity and stores the code.
        val passed = start()
        idleUntil { shadowOf(passed).peekNextStartedActivity() != null }
        assertEquals("c-1", YLActivationCodeManager(app).preferences.activationCode)
        StubServer.changed.clear()
        // The server no longer names the code, yet this third start still reaches YLMainActivity.
        // It relies on the code kept by the second start.
        val next = start()
        idleUntil { shadowOf(next).peekNextStartedActivity() != null }
        assertEquals(YLMainActivity::class.java.name, shadowOf(next).nextStartedActivity.component!!.className)
    }

    @Test
    fun storeEntryShowsTheInStoreButtonAndLeavingHidesIt() {
        // reset returns the cloud whose recorded requests are checked below.
        val cloud = TestCloud.reset()
        // Every permission the module requires or uses in the background is granted, and Bluetooth
        // is enabled, before the main screen opens.
        val all = (YLTangerineModule.requiredPermissions + YLTangerineModule.backgroundPermissions).map { it.value }
        shadowOf(app).grantPermissions(*all.toTypedArray())
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val main = open("photo/1")
        val button = main.findViewById<ViewGroup>(R.id.in_store_menu_container).getChildAt(0)
        // The in-store button is hidden until a beacon is seen.
        assertEquals(View.GONE, button.visibility)
        // The cache is initialized only after the beacon SDK has sent its calibration request to
        // the cloud.
        TestCloud.await { cloud.requests.any { it.contains("GetRSSICalibrationApp") } }
        // The map is emptied before initialization, so entries left from earlier steps do not
        // remain.
        InStoreBeaconCacheManager.getInstance().apply { mInStoreBeaconCacheMap.clear() }
            .initializeCache(app, 1, 1, InStoreBeaconCacheManager.InStoreRangeLevel.SITE, InStoreBeaconCacheManager.InStoreMode.IN_STORE)
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        // Results can be fed only once the app has registered a scan callback.
        TestCloud.await { scanner.scanCallbacks.isNotEmpty() }
        // beacon 12345 of the cloud's store, in the TGR layout
        val record = byteArrayOf(2, 1, 6, 0x1B, -1, 0x4E, 1, -16, -15, 0, 0, 0, 1, 0, 0, 0x30, 0x39,
            1, 2, 3, 4, 5, 6, 7, 8, 5, -28, 0x30, 1, 0, 0x10)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // The same result, at RSSI -60, goes three times to the first registered callback.
        repeat(3) { scanner.scanCallbacks.first().onScanResult(1, ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0)) }
        TestCloud.await { button.visibility == View.VISIBLE }
        // No further results are fed after the button shows, and the test then waits for it to
        // hide again.
        TestCloud.await { button.visibility == View.GONE }
    }
}
