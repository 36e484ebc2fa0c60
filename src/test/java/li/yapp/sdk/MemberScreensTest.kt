/*
 * Robolectric tests that open the member-facing screens of the served app and drive them as a user
 * would. Each test starts from the splash, builds the main activity from the intent the splash
 * launched, and then opens a screen by sending a JSON link built on the StubServer base URL
 * through YLRedirectConfig. Views are then checked by their texts, visibility, sizes or started
 * intents. The point card test also walks the sign-in activity through a failed and a successful
 * login before it opens the card again.
 */
package li.yapp.sdk

import li.yapp.sdk.screens.Screens.idleUntil
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import li.yapp.sdk.features.animationlayout.presentation.view.YLHomeVerticalFragment
import li.yapp.sdk.features.catalog.presentation.view.YLProductDetailVerticalFragment
import li.yapp.sdk.features.introduction.presentation.view.YLWelcomeActivity
import li.yapp.sdk.features.photoframe.presentation.view.YLPhotoFrameFragment
import li.yapp.sdk.features.point2.presentation.view.YLPointCardFragment
import li.yapp.sdk.features.point2.presentation.view.YLPointCardFullScreenActivity
import li.yapp.sdk.features_y4c.auth.presentation.view.YLAuthActivity
import li.yapp.sdk.fragment.webview.YLCustomDetailFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.view.activity.YLMainActivity
import li.yapp.sdk.view.dialog.YLMessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.time.Duration

// The screens opened from links of the served app: each loads its document from the server.
@RunWith(RobolectricTestRunner::class)
class MemberScreensTest {

    /**
     * The base URL returned by StubServer, with paths appended to it directly.
     */
    private lateinit var server: String

    @Before
    fun startServer() {
        // Runs before each test, so every test has a running server before any activity starts.
        server = StubServer.start()
    }


    /**
     * The main activity is built from the intent the splash started, so it gets whatever the
     * splash put in it; idleUntil waits until that intent exists.
     */
    private fun startMain(): YLMainActivity {
        val splash = Robolectric.buildActivity(YLSplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(YLMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /**
     * The fake link carries application/json and the server URL plus path, and redirecting pushes
     * a screen under the current root. Idling the main looper commits that transaction, and the
     * newest child fragment is then cast to the reified type, so a different screen fails with
     * ClassCastException.
     */
    private inline fun <reified F : Fragment> open(main: YLMainActivity, path: String): F {
        YLRedirectConfig.from(main).fakeEntry(YLLink(server + path, "application/json")).redirect()
        shadowOf(Looper.getMainLooper()).idle()
        return main.currentRootFragment!!.childFragmentManager.fragments.last() as F
    }

    /**
     * Walks the view tree depth first, so texts come in layout order; buttons are TextViews and
     * count too.
     */
    private fun texts(view: View): List<String> =
        if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun customDetailShowsTheFeedsPage() {
        val fragment = open<YLCustomDetailFragment>(startMain(), "customdetail/1")
        // The web view is checked only after the feed has loaded, because the page URL comes from
        // it.
        idleUntil { fragment.feed != null }
        assertEquals(server + "page.html", shadowOf(fragment.webView).lastLoadedUrl)
    }

    @Test
    fun productDetailShowsItsParts() {
        val main = startMain()
        val fragment = open<YLProductDetailVerticalFragment>(main, "productdetail/1")
        idleUntil { texts(fragment.requireView()).isNotEmpty() }
        // The exact order checks the layout order of title, description, label and price.
        assertEquals(listOf("Tea set", "Four cups and a pot.", "Price", "4,800 yen"), texts(fragment.requireView()))
    }

    @Test
    fun homeAdvancesByItselfAndWrapsToTheFirstPage() {
        val fragment = open<YLHomeVerticalFragment>(startMain(), "homevertical/1")
        val pager = fragment.requireView() as ViewPager2
        // With three pages, five seconds of looper time moves the pager once by itself to page 1;
        // two showNext calls then go to 2 and wrap to 0.
        idleUntil { pager.adapter!!.itemCount == 3 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(1, pager.currentItem)
        fragment.showNext()
        fragment.showNext()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun photoFrameTakesAPictureForTrimmingAndRetakes() {
        val fragment = open<YLPhotoFrameFragment>(startMain(), "photoframe/1")
        val binding = fragment.binding!!
        // The shutter is usable as soon as the view model is ready, before the preview has a size.
        assertTrue(fragment.viewModel.isReady && binding.shutter.isEnabled)
        // The trimming preview is sized from the picture preview, so the test waits until that has
        // a width.
        idleUntil { binding.picturePreview.width > 0 }
        binding.shutter.performClick()
        assertEquals(View.VISIBLE, binding.trimmingPreview.visibility)
        val size = binding.trimmingPreview.layoutParams
        // The trimming preview is a square whose side equals the preview width.
        assertEquals(binding.picturePreview.width to binding.picturePreview.width, size.width to size.height)
        // After a shot the shutter is disabled and camera focus is no longer locked.
        assertFalse(binding.shutter.isEnabled || fragment.camera.isFocusLocked)
        binding.retake.performClick()
        assertTrue(binding.shutter.isEnabled && binding.trimmingPreview.visibility == View.GONE)
    }

    @Test
    fun pointCardAsksToSignInThenShowsBrightAndOpensFullScreen() {
        val main = startMain()
        var fragment = open<YLPointCardFragment>(main, "pointcard/1")
        // Without sign-in, the screen shows a message dialog as its first child fragment.
        idleUntil { fragment.childFragmentManager.fragments.isNotEmpty() }
        val dialog = fragment.childFragmentManager.fragments[0] as YLMessageDialog
        // Earlier started activities are cleared, so the next one read is the one the positive
        // button starts.
        shadowOf(main).clearNextStartedActivities()
        (dialog.dialog as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val login = shadowOf(main).nextStartedActivityForResult
        assertEquals(YLAuthActivity::class.java.name, login.intent.component!!.className)

        // Robolectric does not run the started activity, so it is built from the same intent.
        val auth = Robolectric.buildActivity(YLAuthActivity::class.java, login.intent).setup().get()
        auth.findViewById<EditText>(R.id.auth_email).setText("member@example.com")
        auth.findViewById<EditText>(R.id.auth_password).setText("wrong")
        auth.findViewById<Button>(R.id.auth_submit).performClick()
        // A wrong password shows auth_failed in the message view and keeps the activity open.
        idleUntil { auth.findViewById<TextView>(R.id.auth_message).text.isNotEmpty() }
        assertEquals(auth.getString(R.string.auth_failed), auth.findViewById<TextView>(R.id.auth_message).text)
        auth.findViewById<EditText>(R.id.auth_password).setText("secret")
        auth.findViewById<Button>(R.id.auth_submit).performClick()
        // A correct password finishes the activity with RESULT_OK.
        idleUntil { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)

        // Opened again after sign-in, the card screen raises the window brightness to full.
        fragment = open(main, "pointcard/1")
        idleUntil { main.window.attributes.screenBrightness == 1f }
        shadowOf(main).clearNextStartedActivities()
        fragment.binding!!.card.performClick()
        // A tap on the card starts the full-screen activity for a result, and its entry extra
        // holds the productdetail/1 link.
        val full = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(YLPointCardFullScreenActivity::class.java.name, full.component!!.className)
        assertTrue(full.getStringExtra("entry")!!.contains(server + "productdetail/1"))
        fragment.binding!!.close.performClick()
        // Closing the card restores the window's default brightness.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, main.window.attributes.screenBrightness)
    }

    @Test
    fun welcomeShowsTheIntroductionOnceThenStartsTheApp() {
        startMain()
        var welcome = Robolectric.buildActivity(YLWelcomeActivity::class.java).setup().get()
        val intro = welcome.supportFragmentManager.findFragmentById(R.id.content_fragment)!!
        idleUntil { texts(intro.requireView()).isNotEmpty() }
        welcome.findViewById<Button>(R.id.welcome_start).performClick()
        assertEquals(YLMainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        // A second launch finishes at once, because the start button stored seen as true in the
        // welcome preferences.
        welcome = Robolectric.buildActivity(YLWelcomeActivity::class.java).setup().get()
        assertTrue(welcome.isFinishing)
        assertTrue(welcome.getSharedPreferences("welcome", Context.MODE_PRIVATE).getBoolean("seen", false))
    }
}
