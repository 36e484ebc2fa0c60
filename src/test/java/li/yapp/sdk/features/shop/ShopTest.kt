/*
 * Opens the shop screen from a served JSON link in YLFragmentBaseActivity and checks its list, its
 * map section and its detail card. open waits until the view model has cells, idling the main
 * looper every 5 ms for up to five seconds. Taps on list rows drive the view model's map cells and
 * detail. Each open builds a new activity, so the last test can show that a favorite still holds
 * on a fresh screen.
 */
package li.yapp.sdk.features.shop

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import li.yapp.sdk.R
import li.yapp.sdk.features.shop.presentation.view.YLShopFragment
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
class ShopTest {

    // The shop screen as a served link opens it, once its list is shown.
    private fun open(): YLShopFragment {
        val link = """{"_href":"${StubServer.start()}shop/1","_type":"application/json"}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), YLFragmentBaseActivity::class.java).putExtra("link", link)
        val activity = Robolectric.buildActivity(YLFragmentBaseActivity::class.java, intent).setup().get()
        val shop = activity.supportFragmentManager.findFragmentById(R.id.content_fragment) as YLShopFragment
        val end = System.currentTimeMillis() + 5000
        // The loop ends when cells are set or the time runs out, and it does not fail on a
        // timeout.
        while (shop.viewModel!!.cells.value == null && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return shop
    }

    private fun YLShopFragment.list() = requireView().findViewById<RecyclerView>(R.id.shop_list_view)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsTheServedShops() {
        val list = open().list()
        // The rows come in the order the server gives them, each read from text1.
        assertEquals(listOf("Shibuya", "Ginza", "Umeda"), (0 until list.childCount).map { list.getChildAt(it).text(android.R.id.text1) })
    }

    @Test
    fun tappedShopPutsItsSectionOnTheMap() {
        val shop = open()
        // Tapping the third shop puts only Umeda in the map cells; tapping the second then gives
        // the map's list two items.
        shop.list().getChildAt(2).performClick()
        assertEquals(listOf("Umeda"), shop.viewModel!!.mapCells.value!!.map { it.entry.title })
        shop.list().getChildAt(1).performClick()
        assertEquals(2, shop.mapFragment.binding.shopList.adapter!!.itemCount)
    }

    @Test
    fun shopOnTheMapShowsItsDetailAndKeepsTheFavorite() {
        val shop = open()
        shop.list().getChildAt(0).performClick()
        // The card is shown once a shop is tapped; its children at index 1 and 3 are the title and
        // the favorite button.
        val card = shop.requireView().findViewById<View>(R.id.shop_detail_card)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals(listOf("Shibuya", "Add to favorites"), listOf((card as android.view.ViewGroup).getChildAt(1), card.getChildAt(3)).map { (it as TextView).text.toString() })
        (card.getChildAt(3) as Button).performClick()
        // The favorite click sets isFavorite on the view model's detail at once.
        assertEquals(true, shop.viewModel!!.detail.value!!.isFavorite)
        // A newly opened screen still shows the first shop as a favorite.
        assertEquals(true, open().also { it.list().getChildAt(0).performClick() }.viewModel!!.detail.value!!.isFavorite)
    }
}
