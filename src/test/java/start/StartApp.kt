package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File
import li.yapp.sdk.YLSplashActivity
import li.yapp.sdk.features.introduction.presentation.view.YLWelcomeActivity
import li.yapp.sdk.view.YLTabBar
import li.yapp.sdk.view.activity.YLMainActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import server.StubServer

/**
 * The host of start.sh (not a test): starts the server stand-in and the app from its launcher
 * (the splash, then the welcome screen, where it stays without an argument), selects the tab named
 * by the "open" property or opens it as a link (a path on the server or a url), follows a screen
 * the app opened, then prints the texts on screen to target/start.txt and draws the screen to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private fun idle(activity: Activity?, done: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!done() && System.currentTimeMillis() < end)
    }

    @Suppress("UNCHECKED_CAST")
    private fun follow(from: Activity): Activity? = shadowOf(from).nextStartedActivity?.let { next ->
        Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get().also { idle(it) }
    }

    @Test
    fun start() {
        val server = StubServer.start()
        val open = System.getProperty("open").orEmpty()
        val splashIntent = Intent(RuntimeEnvironment.getApplication(), YLSplashActivity::class.java)
        val main = Robolectric.buildActivity(YLMainActivity::class.java)
        var tabTitle: String? = null
        if (open.isNotEmpty()) {
            val titles = Regex("\"title\": \"([^\"]*)\"").findAll(File("../stubs/server/docs/tabbar.json").readText()).map { it.groupValues[1] }
            if (open in titles + RuntimeEnvironment.getApplication().getString(li.yapp.sdk.R.string.more)) tabTitle = open else splashIntent.data = Uri.parse(server.toHttpUrl().resolve(open)?.toString() ?: open)
        }
        val splash = Robolectric.buildActivity(YLSplashActivity::class.java, splashIntent).setup().get()
        idle(splash) { shadowOf(splash).peekNextStartedActivity() != null }
        // The splash opens the welcome screen (or, for a kept activation code, the main screen), which
        // shows the introduction on a first start: with a tab or link to open, its start button is
        // pressed as a person would, to reach the main screen.
        var activity: Activity = follow(splash) ?: return show(splash)
        if (activity is YLWelcomeActivity) {
            if (shadowOf(activity).peekNextStartedActivity() == null) {
                if (open.isEmpty()) return show(activity)
                activity.findViewById<View>(li.yapp.sdk.R.id.welcome_start).performClick()
            }
            activity = follow(activity)!!
        }
        tabTitle?.let { title ->
            val tabs = activity.findViewById<YLTabBar>(li.yapp.sdk.R.id.tab_bar)
            (0 until tabs.childCount).map { tabs.getChildAt(it) as LinearLayout }
                .first { (it.getChildAt(1) as TextView).text == title }.getChildAt(0).performClick()
        }
        idle(activity)
        shadowOf(activity).nextStartedActivity?.let { next ->
            val screen = next.component?.className
            if (screen != null) {
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(Class.forName(screen) as Class<Activity>, next).setup().get()
                idle(activity)
            } else {
                println("Opened outside the app: ${next.action} ${next.dataString}")
            }
        }
        show(activity)
    }

    private fun show(activity: Activity) {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
        collect(decor)
        ShadowToast.getTextOfLatestToast()?.let { texts.add("(toast) $it") }
        val screen = "${activity.javaClass.simpleName}\n" + texts.joinToString("\n")
        File("target/start.txt").writeText(screen + "\n")
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
