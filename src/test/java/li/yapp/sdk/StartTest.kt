/*
 * End-to-end start-up tests: the splash fetches the served tab bar and hands over to the main
 * activity, whose tabs, router, overflow menu and beacon module are then driven. Two tests reach
 * the request layer directly, the Hilt cache observable and RequestObservable2, to check status
 * handling and the hasUpdate flag against StubServer. The beacon test keeps the main
 * ActivityController so it can run the activity through pause, stop and destroy and check that
 * scanning is switched off again.
 */
package li.yapp.sdk

import li.yapp.sdk.screens.Screens.idleUntil
import li.yapp.sdk.screens.Screens.screen
import li.yapp.sdk.fragment.webview.YLCustomDetailFragment
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import dagger.hilt.EntryPoints
import io.tangerine.beaconreceiver.android.sdk.TestCloud
import io.tangerine.beaconreceiver.android.sdk.application.BeaconReceiver
import io.reactivex.functions.Consumer
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.config.YLRouter
import li.yapp.sdk.config.YLRouterRedirectResult
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.helper.YLPermissionHelper
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.rx.request.RequestObservable2
import li.yapp.sdk.rx.request.StateCacheResponse
import li.yapp.sdk.view.YLTabBar
import li.yapp.sdk.view.activity.YLFragmentBaseActivity
import li.yapp.sdk.view.activity.YLMainActivity
import li.yapp.tangerine.YLTangerineModule
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private lateinit var server: String
    /**
     * Kept so the beacon test can drive the lifecycle after startMain returns.
     */
    private lateinit var main: ActivityController<YLMainActivity>

    @Before
    fun startServer() {
        server = StubServer.start()
    }


    private fun startMain(): YLMainActivity {
        val splash = Robolectric.buildActivity(YLSplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // The controller is stored in the field, not just the activity, for the lifecycle steps at
        // the end.
        main = Robolectric.buildActivity(YLMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        return main.get()
    }

    /**
     * Each tab is a LinearLayout with its ImageButton at index 0 and title TextView at index 1;
     * first throws NoSuchElementException when no title matches.
     */
    private fun YLMainActivity.tab(title: String): ImageButton {
        val tabs = findViewById<YLTabBar>(R.id.tab_bar)
        val tab = (0 until tabs.childCount).map { tabs.getChildAt(it) as LinearLayout }
            .first { (it.getChildAt(1) as TextView).text == title }
        return tab.getChildAt(0) as ImageButton
    }

    @Test
    fun startsToMainScreenWithServedTabs() {
        val main = startMain()
        val tabs = main.findViewById<YLTabBar>(R.id.tab_bar)
        assertEquals(listOf("Photo", "Web", "Video", "Book", "More"), tabs.tabItems.map { it.title })
        // The first tab's root fragment is tagged tab0.
        assertEquals("tab0", main.currentRootFragment!!.tag)
    }

    @Test
    fun tabbarListenerGetsTabbarAndDeepLinkAllowList() {
        val main = startMain()
        // The stored tab bar feed has six entries, one more than the five titles shown.
        assertEquals(6, (main.application as YLApplication).tabbarJson!!.feed.entry.size)
        val root = main.currentRootFragment!!
        // Custom schemes go through the deep-link allow list: demo-app is routed, other-app
        // returns an Error, and a plain page on the server is opened as a web page.
        assertEquals(YLRouterRedirectResult.Success, YLRouter.redirectToUrl(root, "demo-app://coupon", false))
        assertTrue(YLRouter.redirectToUrl(root, "other-app://coupon", false) is YLRouterRedirectResult.Error)
        assertEquals(YLRouterRedirectResult.WebPage, YLRouter.redirectToUrl(root, server + "page.html", false))
    }

    @Test
    fun tabOpensTheScreenItsLinkRoutesTo() {
        val main = startMain()
        main.tab("Web").performClick()
        main.screen<YLCustomDetailFragment>()
    }

    @Test
    fun requestCacheGetEmitsOn200AndFailsOn500() {
        // The cache observable is taken from the Hilt entry point, so the test uses the instance
        // the app itself is built with.
        val cache = EntryPoints.get(RuntimeEnvironment.getApplication(), YLAppModule.AppEntryPoint::class.java)
            .requestCacheObservable().get()
        assertEquals(200, cache.create(Request.Builder().url(server + "tabbar")).blockingFirst().code)
        // The failure may arrive wrapped by blockingFirst, so the cause's message is checked first
        // and the error's own message is the fallback.
        val error = runCatching { cache.create(Request.Builder().url(server + "status/500")).blockingFirst() }.exceptionOrNull()
        assertEquals("Cant connect", error?.cause?.message ?: error?.message)
    }

    @Test
    fun cacheCompareMarksUnchangedSignatureAsNoUpdate() {
        val responses = mutableListOf<StateCacheResponse<*>>()
        val request = RequestObservable2(server + "tabbar", YLTabbarJSON::class.java, Consumer { responses.add(it) }, Consumer { throw it as Throwable })
        val app = RuntimeEnvironment.getApplication()
        request.subscribe(app)
        // Each subscription emits one response; the second fetch of the unchanged tab bar document
        // has the same signature.
        idleUntil { responses.size == 1 }
        request.subscribe(app)
        idleUntil { responses.size == 2 }
        // The first response counts as an update and the second does not.
        assertEquals(listOf(true, false), responses.map { it.hasUpdate })
    }

    @Test
    fun tabBarAndOverflowClicksAct() {
        val main = startMain()
        main.tab("Video").performClick()
        assertEquals("tab2", main.currentRootFragment!!.tag)
        // The second child of the navigation bar opens the overflow popup; opening it does not
        // change the current tab.
        main.findViewById<LinearLayout>(R.id.navigation_bar).getChildAt(1).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals("tab2", main.currentRootFragment!!.tag)
        ((menu.contentView as LinearLayout).getChildAt(1) as TextView).performClick()
        // Picking an item closes the popup.
        assertTrue(!menu.isShowing)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(YLFragmentBaseActivity::class.java.name, opened.component!!.className)
        // The Stamp card item opens a YLFragmentBaseActivity with its title and NO_NAVIGATION_BAR
        // set to "1".
        assertEquals("Stamp card", opened.getStringExtra("NAVIGATION_TITLE"))
        assertEquals("1", opened.getStringExtra("NO_NAVIGATION_BAR"))
    }

    @Test
    fun mainScreenWithoutTabbarRestartsFromSplash() {
        // Built without the splash intent, main has no tab bar, so it starts the splash and
        // finishes itself.
        val main = Robolectric.buildActivity(YLMainActivity::class.java).setup().get()
        assertEquals(YLSplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun mainScreenSetsUpTheBeaconModuleAndReleasesIt() {
        TestCloud.reset()
        val activity = startMain()
        // The in-store menu shows one item, and a permission helper fragment is added under its
        // tag to ask for permissions.
        val menu = activity.findViewById<ViewGroup>(R.id.in_store_menu_container)
        assertEquals(View.VISIBLE, menu.visibility)
        assertEquals(1, menu.childCount)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("YLPermissionHelper") != null)

        val all = (YLTangerineModule.requiredPermissions + YLTangerineModule.backgroundPermissions).map { it.value }.toTypedArray()
        shadowOf(activity.application).grantPermissions(*all)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // IntArray(all.size) is all zeros, and zero is PERMISSION_GRANTED, so every permission is
        // reported as granted.
        activity.onRequestPermissionsResult(YLPermissionHelper.REQUEST_CODE, all, IntArray(all.size))
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = activity.getSharedPreferences("preference_beacon_receiver", Context.MODE_PRIVATE)
        // Once permissions are granted and Bluetooth is on, the receiver exists and IS_SCAN_START
        // is stored as true.
        assertTrue(BeaconReceiver.getInstance() != null && prefs.getBoolean("IS_SCAN_START", false))
        activity.finish()
        main.pause().stop().destroy()
        // The default of true makes this pass only if destroy wrote false, not if the key was just
        // removed.
        assertTrue(!prefs.getBoolean("IS_SCAN_START", true))
    }
}
