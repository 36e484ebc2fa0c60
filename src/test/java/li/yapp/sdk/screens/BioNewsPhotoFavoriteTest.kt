/*
 * Drives screens opened through Screens.open against StubServer documents. These are the bio free
 * layout with its cells, brightness, carousel and news search, the news search history, a photo
 * grid and a favorite row toolbar. bio() waits for the view model's cells, then measures and lays
 * out the root so find can search its children. Assertions read views, log lines and started
 * intents, or read the history reached through the Hilt entry point.
 */
package li.yapp.sdk.screens

import android.os.Looper
import app.callback.DeferredTask
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.EntryPoints
import java.time.Duration
import kotlinx.coroutines.runBlocking
import li.yapp.sdk.R
import li.yapp.sdk.screens.Screens.idleUntil
import li.yapp.sdk.screens.Screens.screen
import li.yapp.sdk.event.EventSingleton
import li.yapp.sdk.event.YLFavoriteSaveDoneEvent
import li.yapp.sdk.features.favorite.presentation.YLFavoriteFragment
import li.yapp.sdk.features.news.presentation.view.YLPrDetailFragment
import li.yapp.sdk.features.photo.presentation.view.YLPhotoDetailFragment
import li.yapp.sdk.features.photo.presentation.view.YLPhotoFragment
import li.yapp.sdk.features.telretor.YLBioModule
import li.yapp.sdk.features.telretor.view.YLBioFragment
import li.yapp.sdk.view.activity.YLMainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class BioNewsPhotoFavoriteTest {

    // The free layout of bio/1, laid out at 480×800
    private fun bio(main: YLMainActivity): ViewGroup {
        // screen waits until the current tab shows a YLBioFragment; non-null cells mark that the
        // layout data has arrived.
        val bio = main.screen<YLBioFragment>()
        idleUntil { bio.viewModel.cells.value != null }
        return (bio.requireView() as ViewGroup).apply {
            // Measuring and laying out by hand gives the views a real size, so their children
            // exist and can be checked for visibility.
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 800)
        }
    }

    /**
     * Searches the subtree of each direct child for id and returns the first visible match that
     * which accepts; first throws when nothing matches, which fails the test.
     */
    private fun <T : View> ViewGroup.find(id: Int, which: (T) -> Boolean): T =
        (0 until childCount).map { getChildAt(it).findViewById<T>(id) }.first { it.visibility == View.VISIBLE && which(it) }

    @Test
    fun freeLayoutShowsCellsSetsBrightnessAndLoadsAgainAfterAFavoriteEvent() {
        val main = Screens.open("bio/1")
        val list = bio(main)
        list.find<TextView>(R.id.title) { it.text == "Welcome" }
        // The window's brightness, set from the layout data, is compared exactly.
        assertEquals(0.8f, main.window.attributes.screenBrightness)
        // Counts log lines that start with the screen-view message; as a lambda, each call reads
        // the logs afresh.
        val screens = { ShadowLog.getLogs().count { it.msg.startsWith("screen bio Our shop") } }
        assertEquals(1, screens())
        // An unchanged layout is not shown again, but the screen is sent again
        idleUntil { runBlocking { EventSingleton.savedFavorites.produceEvent(YLFavoriteSaveDoneEvent()) }; screens() > 1 }
    }

    @Test
    fun carouselAdvancesByItself() {
        val carousel = bio(Screens.open("bio/1")).find<RecyclerView>(R.id.carousel) { true }
        assertEquals(0, carousel.computeHorizontalScrollOffset())
        // Each try advances the main looper's clock by 100 ms so the carousel's delayed work runs,
        // until the offset moves past 0.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); carousel.computeHorizontalScrollOffset() > 0 }
    }

    @Test
    fun newsArticleOpenedFromTheBioSearchKeepsOneHistoryRowPerTitle() {
        // Two searches run one after the other, each from a fresh bio screen; the second keyword
        // must end up in the single news row.
        listOf("bread", "rye bread").forEach { keyword ->
            val main = Screens.open("bio/1")
            val box = bio(main).find<EditText>(R.id.search_text) { it.hint == "Search the news" }
            box.setText(keyword)
            // Sending IME_ACTION_DONE submits the keyword, which opens a news detail screen.
            box.onEditorAction(EditorInfo.IME_ACTION_DONE)
            val pr = main.screen<YLPrDetailFragment>()
            idleUntil { pr.viewModel.data.value != null }
        }
        // The history data source is fetched from the app's Hilt graph through BioEntryPoint.
        val history = EntryPoints.get(RuntimeEnvironment.getApplication(), YLBioModule.BioEntryPoint::class.java).prSearchHistoryLocalDataSource()
        // The save may land after the detail loads, so the history is polled until it holds
        // exactly one news row carrying the last keyword.
        idleUntil { history.relation().selector().urlEq("news").map { it.title to it.searchInput } == listOf("News" to "rye bread") }
    }

    @Test
    fun newsSearchHistoryKeepsTwentyRowsPerUrl() {
        val history = EntryPoints.get(RuntimeEnvironment.getApplication(), YLBioModule.BioEntryPoint::class.java).prSearchHistoryLocalDataSource()
        // DeferredTask runs synchronously on the test thread: one menu row is saved, then 21 news
        // rows.
        DeferredTask(history, "menu", "Menu", "", null).run()
        (1..21).forEach { DeferredTask(history, "news", "News $it", "", null).run() }
        assertEquals(listOf("Menu"), history.relation().selector().urlEq("menu").map { it.title })
        // News 1 is dropped because 20 rows are kept per url, listed oldest first, and the menu
        // row is not affected.
        assertEquals((2..21).map { "News $it" }, history.relation().selector().urlEq("news").map { it.title })
    }

    @Test
    fun gridPhotoTapOpensThePhotoWithItsIndex() {
        val main = Screens.open("photo/2")
        val grid = main.screen<YLPhotoDetailFragment>().requireView() as RecyclerView
        // The grid fills only after its data loads; waiting for position 0 avoids a null holder.
        idleUntil { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivity
        // The tapped photo opens as an activity with the image URL as data and its position as a
        // string extra.
        assertEquals(StubServer.url + "img/cover.png", opened.dataString)
        assertEquals("0", opened.getStringExtra("index"))
    }

    @Test
    fun favoriteRowToolbarOpensItsFirstLoadableLink() {
        val main = Screens.open("favorite/1")
        val list = main.screen<YLFavoriteFragment>()
        idleUntil { list.recyclerView!!.findViewHolderForAdapterPosition(0) != null }
        // The first row is a Default holder, whose toolbar holds its link buttons.
        val row = list.recyclerView!!.findViewHolderForAdapterPosition(0) as YLFavoriteFragment.MyViewHolder.Default
        (row.toolbar.getChildAt(0) as TextView).apply { assertEquals("Map", text) }.performClick()
        // The test passes only if the tab switches to a YLPhotoFragment; otherwise screen fails on
        // its timeout.
        main.screen<YLPhotoFragment>()
    }
}
