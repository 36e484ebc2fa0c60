/*
 * Holds the helpers every screen test uses. open starts the splash activity with a StubServer link
 * and builds the main activity from the intent the splash starts. screen waits for a fragment type
 * in the current tab, and idleUntil polls while draining the main looper.
 */
package li.yapp.sdk.screens

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.Fragment
import li.yapp.sdk.R
import li.yapp.sdk.YLSplashActivity
import li.yapp.sdk.view.activity.YLMainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

// Starts the app from its launcher with a link on the stand-in server, as ./start.sh LINK does.
object Screens {

    /**
     * Polls done with a 10 ms sleep and a main-looper drain between tries, and fails the test
     * after 10 seconds of wall-clock time.
     */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun open(path: String): YLMainActivity {
        // Clears document overrides left by a previous test, so each opened screen sees the
        // unaltered documents.
        StubServer.changed.clear()
        val intent = Intent(RuntimeEnvironment.getApplication(), YLSplashActivity::class.java).setData(Uri.parse(StubServer.start() + path))
        val splash = Robolectric.buildActivity(YLSplashActivity::class.java, intent).setup().get()
        // Waits until the splash has started its next activity, without taking that intent.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // The main activity is built from the intent the splash started.
        return Robolectric.buildActivity(YLMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    // The screen shown in the current tab once it is of type T.
    inline fun <reified T : Fragment> YLMainActivity.screen(): T {
        // Looks up content_fragment in the current root fragment's child manager; a null root
        // counts as not ready yet.
        idleUntil { currentRootFragment?.childFragmentManager?.findFragmentById(R.id.content_fragment) is T }
        return currentRootFragment!!.childFragmentManager.findFragmentById(R.id.content_fragment) as T
    }
}
