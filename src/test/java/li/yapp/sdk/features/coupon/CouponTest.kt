/*
 * Runs the coupon list and coupon detail screens end to end against a local stub server under
 * Robolectric. Each test starts the server, then opens the app through the splash activity with a
 * view intent for a server path. It takes the main activity that the splash starts and the single
 * screen shown in its root fragment. From there it taps views or calls the view models directly.
 * It checks the result on screen, in the JSON the server now returns over HTTP, or in the local
 * coupon database. Loading and timers run in the background, so every wait is a condition passed
 * to idleUntil.
 */
package li.yapp.sdk.features.coupon

import li.yapp.sdk.screens.Screens.idleUntil
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import consumer.CouponDetailConsumer
import li.yapp.sdk.R
import li.yapp.sdk.YLSplashActivity
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.features.coupon.domain.YLCouponDetailCell
import li.yapp.sdk.features.coupon.presentation.view.YLCouponDetailFragment
import li.yapp.sdk.features.coupon.presentation.view.YLCouponFragment
import li.yapp.sdk.view.activity.YLMainActivity
import li.yapp.sdk.viewmodel.activity.YLMainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.StubServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CouponTest {

    /**
     * Base URL of the stub server; paths are appended to it directly, as server + path.
     */
    private lateinit var server: String

    @Before
    fun startServer() {
        server = StubServer.start()
    }


    // The app started with a link to a path on the server; the screen it opens in the first tab.
    private fun open(path: String): Pair<YLMainActivity, Fragment> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(server + path))
        // The splash activity takes the link and starts the next activity; the test waits until
        // that start is recorded and then builds the main activity from the intent the splash
        // started, so the link reaches it.
        val splash = Robolectric.buildActivity(YLSplashActivity::class.java, intent).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(YLMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val screens = main.currentRootFragment!!.childFragmentManager
        // Waits for exactly one attached screen whose view exists, so callers can look up views at
        // once.
        idleUntil { screens.fragments.size == 1 && screens.fragments[0].view != null }
        return main to screens.fragments[0]
    }

    private fun openDetail(path: String): YLCouponDetailFragment {
        val detail = open("coupon_detail/$path").second as YLCouponDetailFragment
        // The detail screen starts with a placeholder coupon, so the wait lasts until the loaded
        // coupon's id ends with the requested path.
        idleUntil { detail.viewModel.couponData.value!!.coupon.id.endsWith(path) }
        return detail
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id)

    @Test
    fun detailStartsEmptyThenShowsTheServedCouponAndCopiesAndCloses() {
        val detail = openDetail("c1")
        assertEquals("10% off", detail.text(R.id.coupon_title).text)
        assertTrue(detail.text(R.id.coupon_expiration).text.startsWith("Valid until 2099/12/31"))
        assertEquals("Terms\nOnce per person", (detail.requireView().findViewById<LinearLayout>(R.id.coupon_information).getChildAt(0) as TextView).text)
        // Tapping the code copies it to the clipboard, read back below as "X1".
        detail.text(R.id.coupon_code).performClick()
        val clipboard = detail.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("X1", clipboard.primaryClip!!.getItemAt(0).text)
        // the placeholder the screen starts with, until the coupon is loaded
        detail.viewModel.initViews(null, null, null, null, null, null, null, View.VISIBLE, View.GONE)
        // Calling initViews with these arguments resets the data to the placeholder: an empty id,
        // with the use and close buttons hidden.
        val initial = detail.viewModel.couponData.value!!
        assertEquals(listOf("", View.GONE, View.GONE), listOf(initial.coupon.id, initial.useButtonVisibility.value, initial.closeVisibility.value))
        // The close click takes effect only after the main looper is idled, and then the fragment
        // is no longer added.
        detail.text(R.id.coupon_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!detail.isAdded)
    }

    @Test
    fun webLinkOutsideTheAppGoesToTheSystem() {
        // The first link row of c1 points to a page outside the app, so tapping it starts a system
        // ACTION_VIEW activity for that page instead of a screen in the app.
        val detail = openDetail("c1")
        (detail.requireView().findViewById<LinearLayout>(R.id.coupon_links).getChildAt(0) as TextView).performClick()
        val opened = shadowOf(detail.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to server + "page.html", opened.action to opened.dataString)
    }

    @Test
    fun favoriteToggleSavesOnTheServer() {
        val detail = openDetail("c1")
        detail.requireView().findViewById<View>(R.id.coupon_favorite).performClick()
        // The favorite is saved in the background, so the test polls the served coupon until its
        // JSON shows it.
        idleUntil { URL(server + "coupon_detail/c1").readText().contains("\"favorite\": true") }
    }

    @Test
    fun useAsksFirstThenUsesOnTheServerAndKeepsTheUse() {
        val detail = openDetail("c1")
        detail.text(R.id.coupon_use).performClick()
        // Using the coupon first shows a confirmation dialog, and only its positive button goes on
        // with the use.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { detail.text(R.id.coupon_used_date).text.startsWith("Used ") }
        assertEquals(View.GONE, detail.text(R.id.coupon_use).visibility)
        assertTrue(URL(server + "coupon_detail/c1").readText().contains("\"used\": true"))
        // The use is also kept in the local database, as one row for c1.
        assertEquals(listOf("c1"), detail.couponManager.database.relationOfYLCoupon().toList().map { it.couponId })
    }

    @Test
    fun qrUseNeedsTheCouponsPathAndAFragmentThenStartsTheCountdown() {
        val detail = openDetail("c2")
        // This URL names c1 while the screen shows c2, so the countdown stays hidden; the next
        // call names c2 with a fragment and starts a five-minute countdown.
        detail.viewModel.useQrCoupon("https://h/coupon_detail/c1#A")
        assertEquals(View.GONE, detail.viewModel.couponData.value!!.countdownContainerVisibility.value)
        detail.viewModel.useQrCoupon("https://h/coupon_detail/c2#A")
        idleUntil { detail.text(R.id.coupon_countdown).text == "00:05:00" }
        assertEquals(View.VISIBLE, detail.text(R.id.coupon_countdown).visibility)
        // One run of the countdown consumer takes one second off, from 00:05:00 to 00:04:59.
        CouponDetailConsumer(detail.viewModel, 2).accept(0L)
        assertEquals("00:04:59", detail.text(R.id.coupon_countdown).text)
    }

    @Test
    fun expirationTextAndCountdownLabels() {
        val vm = openDetail("c1").viewModel
        // 93,784,000 ms is one day of 86,400,000 plus 7,384,000 ms, which is 2 h 3 min 4 s, so the
        // label reads "1 days 02:03:04 left".
        vm.updateExpirationText(93_784_000)
        assertEquals("1 days 02:03:04 left", vm.couponData.value!!.expirationDate.value)
        // 3,723,000 ms is 1 h 2 min 3 s, and with no whole day the day part is left out.
        vm.updateRemainMillis(3_723_000)
        assertEquals("01:02:03 left", vm.couponData.value!!.expirationDate.value)
        // The expiration timer's tick (app.dispatch.MultiCallback kind 3) takes one second of milliseconds off
        val tick = app.dispatch.MultiCallback(kotlin.jvm.internal.Ref.LongRef().apply { element = 2_500 }, vm, 3)
        // The counter starts at 2,500 ms, and one tick leaves 1,500 ms, which shows as 00:00:01
        // because only whole seconds are shown.
        tick.accept(0L)
        assertEquals("00:00:01 left", vm.couponData.value!!.expirationDate.value)
        // A countdown until the expiration with a day or more left shows the days and starts no timer
        vm.countdownSeconds = -1
        // Two days and five seconds ahead gives "2 days left".
        vm.expirationDate = java.util.Date(System.currentTimeMillis() + 2 * 86_400_000L + 5_000)
        vm.startCountdown()
        assertEquals("2 days left", vm.couponData.value!!.countdownRemain.value)
        // An expired coupon starts nothing
        vm.expirationDate = java.util.Date(0)
        // The label is cleared first, so the empty result shows that startCountdown set nothing
        // for a date in the past.
        vm.couponData.value!!.countdownRemain.value = ""
        vm.startCountdown()
        assertEquals("", vm.couponData.value!!.countdownRemain.value)
    }

    @Test
    fun listShowsServedCouponsAndOpensOne() {
        val (main, list) = open("coupon/1")
        list as YLCouponFragment
        idleUntil { list.viewModel.cells.value != null }
        val items = list.requireView().findViewById<LinearLayout>(R.id.coupon_list)
        // The server lists two coupons, so there is one row for each.
        assertEquals(2, items.childCount)
        assertTrue(((items.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.startsWith("10% off\nValid until"))
        // The second row's remaining-time text fills in later than its title, so the test waits
        // for " left" to appear.
        idleUntil { ((items.getChildAt(1) as ViewGroup).getChildAt(0) as TextView).text.contains(" left") }
        (items.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // Tapping a row opens the detail screen in the same root fragment's child fragment
        // manager.
        val screens = main.currentRootFragment!!.childFragmentManager
        idleUntil { screens.fragments.any { it is YLCouponDetailFragment } }
    }

    @Test
    fun usesGoOverToTheServerAndTheSharedOnesAreDeletedHere() {
        val detail = openDetail("c1")
        // The use case marks c1 as used directly and blocks until it is done, so there is a use to
        // hand over.
        detail.couponUseCase.useCoupon("c1").blockingAwait()
        val main = detail.requireActivity() as YLMainActivity
        // Gets the main view model scoped to the activity, built with the activity's own main use
        // case.
        val vm = ViewModelProvider(main, YLMainViewModel.Factory(main.mainUseCase)).get(YLMainViewModel::class.java)
        // After changeOverFavorite, the server's shared list is polled until it contains c1; after
        // shareCoupon, the local coupon table ends up empty.
        vm.changeOverFavorite()
        idleUntil { URL(server + "coupon/shared").readText().contains("\"c1\"") }
        vm.shareCoupon()
        idleUntil { detail.couponManager.database.relationOfYLCoupon().toList().isEmpty() }
    }
}
