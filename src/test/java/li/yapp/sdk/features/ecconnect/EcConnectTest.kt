/*
 * Opens the EC connect product list and product search screens from a served JSON link in
 * YLFragmentBaseActivity and checks the rows they show. open builds the link extra from the stub
 * server URL, finds the screen in the content container and waits until its list has children.
 * waitFor is the polling loop that all the waits share. Each row is read as its text1 and text2
 * joined with a space and trimmed, so a price and a favorite mark are part of the same string.
 */
package li.yapp.sdk.features.ecconnect

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import li.yapp.sdk.R
import li.yapp.sdk.view.activity.YLFragmentBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class EcConnectTest {

    /**
     * Holds the activity that the last open call built.
     */
    private lateinit var activity: YLFragmentBaseActivity

    // The screen a served link opens, once its list shows rows.
    private fun open(path: String): Fragment {
        // The link extra is a JSON object with _href and _type, passed through the intent.
        val link = """{"_href":"${StubServer.start()}$path","_type":"application/json"}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), YLFragmentBaseActivity::class.java).putExtra("link", link)
        activity = Robolectric.buildActivity(YLFragmentBaseActivity::class.java, intent).setup().get()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.content_fragment)!!
        waitFor { screen.list().childCount > 0 }
        return screen
    }

    /**
     * Checks every 5 ms for up to five seconds and idles the main looper between checks so that
     * posted work runs; when the time runs out it returns without failing and leaves the failure
     * to the assertions.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * A screen's root view may be the list itself; otherwise the two list ids are tried in turn.
     */
    private fun Fragment.list(): RecyclerView = requireView().let { it as? RecyclerView ?: it.findViewById(R.id.product_list) ?: it.findViewById(R.id.ec_connect_results) }
    private fun RecyclerView.rows() = (0 until childCount).map { (getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() + " " + getChildAt(it).findViewById<TextView>(android.R.id.text2).text).trim() }

    @Test
    fun listShowsTheCategorysProductsAndMarksFavorites() {
        val list = open("ecconnect/1?category=tops").list()
        list.getChildAt(1).performClick()
        // The list is laid out again on each pass so the RecyclerView rebinds its rows, until the
        // last row ends with the favorite mark.
        waitFor { list.layout(0, 0, 480, 800); list.rows().last().endsWith("♥") }
        assertEquals(listOf("Linen shirt ¥4,800", "Tee ¥2,000 ♥"), list.rows())
        // With no category in the link all three products are listed, and the favorite set above
        // is still marked.
        assertEquals(listOf("Linen shirt ¥4,800", "Tee ¥2,000 ♥", "Cap ¥3,000"), open("ecconnect/1").list().rows())
    }

    @Test
    fun searchTakesTheCategoryChosenOnTheCategoryScreen() {
        val search = open("ecconnect_search/1")
        val condition = search.requireView().findViewById<TextView>(R.id.ec_connect_condition)
        assertEquals("Category: All", condition.text.toString())
        condition.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the condition opens a category picker as the only child fragment.
        val picker = search.childFragmentManager.fragments.single()
        waitFor { picker.list().childCount > 0 }
        picker.list().getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        search.list().layout(0, 0, 480, 800)
        assertEquals(listOf("Category: Caps", "Cap ¥3,000"), listOf(condition.text.toString()) + search.list().rows())
        // Choosing a category closes the picker, sets the condition text and narrows the results
        // to that category.
        assertEquals(0, search.childFragmentManager.fragments.size)
    }
}
