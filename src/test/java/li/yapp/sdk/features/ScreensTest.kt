/*
 * Robolectric tests of the content screens as they load documents from StubServer: photo albums,
 * video list, scroll menu, book detail with its readers, and the reload snackbar. Each test starts
 * at the main activity reached through the splash, then moves either by tab clicks or by
 * redirecting a JSON link, and finds the shown screen in the content container of the current
 * root. The views load their data asynchronously, so every check waits with idleUntil until the
 * expected counts or texts appear. The last test calls the PDF reader use case directly over a
 * Retrofit service pointed at the server.
 */
package li.yapp.sdk.features

import li.yapp.sdk.screens.Screens.idleUntil
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.runBlocking
import li.yapp.sdk.R
import li.yapp.sdk.YLSplashActivity
import li.yapp.sdk.core.domain.util.DataResult
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.exception.YLDataNotFoundException
import li.yapp.sdk.features.ebook.data.repository.YLBookReaderRepository
import li.yapp.sdk.features.ebook.domain.usecase.YLPdfReaderUseCase
import li.yapp.sdk.features.ebook.presentation.view.YLBookDetailFragment
import li.yapp.sdk.features.ebook.presentation.view.YLBookFragment
import li.yapp.sdk.features.ebook.presentation.view.YLBookReaderActivity
import li.yapp.sdk.features.ebook.presentation.view.YLPdfReaderActivity
import li.yapp.sdk.features.photo.presentation.view.YLPhotoDetailFragment
import li.yapp.sdk.features.photo.presentation.view.YLPhotoFragment
import li.yapp.sdk.features.photo.presentation.view.adapter.CellPhotoAdapter
import li.yapp.sdk.features.photo.presentation.view.adapter.GridPhotoAdapter
import li.yapp.sdk.features.scrollmenu.presentation.view.YLScrollMenuFragment
import li.yapp.sdk.features.video.presentation.view.YLVideoFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.view.YLTabBar
import li.yapp.sdk.view.activity.YLMainActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private lateinit var server: String
    private lateinit var main: YLMainActivity

    /**
     * Every test starts on the first tab; the first test checks that tab's photo screen without
     * moving.
     */
    @Before
    fun start() {
        server = StubServer.start()
        val splash = Robolectric.buildActivity(YLSplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        main = Robolectric.buildActivity(YLMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }


    /**
     * The current screen is the fragment in content_fragment under the current root, or null
     * before one is added.
     */
    private fun screen(): Fragment? = main.currentRootFragment!!.childFragmentManager.findFragmentById(R.id.content_fragment)

    private fun open(path: String) {
        // Router.JSON marks the link as a document, so redirect pushes the screen that loads it.
        YLRedirectConfig.from(main.currentRootFragment!!).fakeEntry(YLLink(server + path, Router.JSON)).redirect()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tab(title: String) {
        val tabs = main.findViewById<YLTabBar>(R.id.tab_bar)
        (0 until tabs.childCount).map { tabs.getChildAt(it) as LinearLayout }
            .first { (it.getChildAt(1) as TextView).text == title }.getChildAt(0).performClick()
        // Idling commits the tab change before the caller looks for the new screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Without an id, the fragment's root view must itself be the RecyclerView; any mismatch gives
     * null, so the idleUntil conditions keep waiting.
     */
    private fun list(fragment: Fragment?, id: Int = View.NO_ID): RecyclerView? =
        (if (id == View.NO_ID) fragment?.view else fragment?.view?.findViewById(id)) as? RecyclerView

    @Test
    fun photoAlbumListsServedRowsAndOpensItsSquareGrid() {
        idleUntil { list(screen() as? YLPhotoFragment)?.adapter?.itemCount == 2 }
        val rows = list(screen())!!
        // Waits until row 1 is bound, so row 0 is laid out and clickable.
        idleUntil { rows.findViewHolderForAdapterPosition(1) != null }
        val row = rows.findViewHolderForAdapterPosition(0) as CellPhotoAdapter.ViewHolder
        assertEquals("Spring", row.binding.text.text)
        row.itemView.performClick()
        idleUntil { list(screen() as? YLPhotoDetailFragment)?.adapter?.itemCount == 3 }
        // A row click opens the album's grid with three photos in square cells.
        assertTrue((list(screen())!!.adapter as GridPhotoAdapter).useSquareImage)
    }

    @Test
    fun singlePhotoAlbumOpensItsGridInPlace() {
        // This album opens straight into its grid with non-square cells.
        open("photo/2")
        idleUntil { list(screen() as? YLPhotoDetailFragment)?.adapter?.itemCount == 1 }
        assertFalse((list(screen())!!.adapter as GridPhotoAdapter).useSquareImage)
    }

    @Test
    fun videoListShowsTheFeedStyleAndSwitchesStyle() {
        tab("Video")
        idleUntil { list(screen() as? YLVideoFragment, R.id.video_list)?.adapter?.itemCount == 2 }
        val view = screen()!!.requireView()
        val timeline = view.findViewById<Button>(R.id.video_style_timeline)
        val list = view.findViewById<Button>(R.id.video_style_list)
        // The timeline button starts selected from the feed style, and a click on list moves the
        // selection.
        assertTrue(timeline.isSelected)
        list.performClick()
        assertTrue(list.isSelected && !timeline.isSelected)
    }

    @Test
    fun scrollMenuShowsTabsOverTheirScreens() {
        open("scrollmenu/1")
        // A lambda, so each call reads the screen shown at that moment.
        val menu = { screen() as? YLScrollMenuFragment }
        idleUntil { menu()?.view?.findViewById<LinearLayout>(R.id.scroll_menu_tabs)?.childCount == 2 }
        val view = menu()!!.requireView()
        val tabs = view.findViewById<LinearLayout>(R.id.scroll_menu_tabs)
        assertEquals("Movies", tabs.getChildAt(1).findViewById<TextView>(R.id.scroll_menu_tab_title).text)
        idleUntil { menu()!!.childFragmentManager.fragments.isNotEmpty() }
        val page = menu()!!.childFragmentManager.fragments[0]
        // Pages of a scroll menu get BUNDLE_IS_IN_SCROLL_MENU and can find their parent menu.
        assertTrue(page is YLPhotoFragment && page.requireArguments().getBoolean("BUNDLE_IS_IN_SCROLL_MENU"))
        assertEquals(menu(), YLScrollMenuFragment.getParentScrollMenuFragment(page))
        tabs.getChildAt(1).performClick()
        // A tab click moves the pager to that tab's page.
        assertEquals(1, view.findViewById<ViewPager2>(R.id.scroll_menu_pager).currentItem)
    }

    /**
     * Opens the first book of the two-book grid and returns the detail view once its two covers
     * are in place.
     */
    private fun bookDetail(): View {
        tab("Book")
        idleUntil { ((screen() as? YLBookFragment)?.view as? GridView)?.adapter?.count == 2 }
        val grid = screen()!!.view as GridView
        // performItemClick only calls the listener, so the looper is idled to commit the detail
        // screen.
        grid.performItemClick(grid, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        idleUntil { (screen() as? YLBookDetailFragment)?.view?.findViewById<LinearLayout>(R.id.scroll_content)?.childCount == 2 }
        return screen()!!.requireView()
    }

    @Test
    fun bookDetailShowsCoversAndOpensTheReader() {
        val view = bookDetail()
        assertEquals("Cooking vol.1", view.findViewById<TextView>(R.id.title).text)
        assertEquals("Ann, Bob", view.findViewById<TextView>(R.id.author).text)
        val buttons = view.findViewById<LinearLayout>(R.id.buttons)
        // The detail shows two buttons, Read and Buy, in that order.
        assertEquals(listOf("Read", "Buy"), (0 until buttons.childCount).map { (buttons.getChildAt(it) as Button).text })
        view.findViewById<LinearLayout>(R.id.scroll_content).getChildAt(0).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val reader = Robolectric.buildActivity(YLBookReaderActivity::class.java, intent).setup().get()
        // The reader opened from the first cover loads three pages and labels the first 1/3.
        idleUntil { reader.viewModel.pageCount == 3 }
        assertEquals("1/3", reader.binding.pageLabel.text)
    }

    @Test
    fun pdfBookOpensThePdfReaderWithItsPages() {
        val view = bookDetail()
        (view.findViewById<LinearLayout>(R.id.scroll_content).getChildAt(1) as ImageButton).performClick()
        // The second cover opens the book reader, which then starts the PDF reader for that book.
        val reader = Robolectric.buildActivity(YLBookReaderActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idleUntil { shadowOf(reader).peekNextStartedActivity() != null }
        val pdf = Robolectric.buildActivity(YLPdfReaderActivity::class.java, shadowOf(reader).nextStartedActivity).setup().get()
        // The wait also ends on an error, so a failure shows in the next assertion rather than as
        // a timeout.
        idleUntil { pdf.viewModel.pageCount.value != null || pdf.viewModel.error.value != null }
        assertEquals(null, pdf.viewModel.error.value)
        assertEquals(2, pdf.viewModel.pageCount.value)
    }

    @Test
    fun bookDetailWithoutEntriesIsShownAndTracked() {
        // changed replaces the document StubServer serves for this path with one that has no
        // entries.
        StubServer.changed["book_detail/0"] = """{"feed": {"id": "b0", "title": "Empty", "entry": []}}"""
        open("book_detail/0")
        // The screen is still tracked under the feed's title and id, while the title view stays
        // empty with no entry.
        idleUntil { ShadowLog.getLogs().any { it.msg == "screen book detail Empty, b0" } }
        assertEquals("", screen()!!.requireView().findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun failedDocumentOffersAReload() {
        open("book_detail/9")
        idleUntil {
            // When this document fails to load, a snackbar offers a reload with the
            // reload_data_error text.
            main.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == main.getString(R.string.reload_data_error)
        }
    }

    @Test
    fun pdfPagesNeedAnHtmlEntryAndKeepOnlyWholeQueryPairs() = runBlocking {
        // A real Retrofit service from YLAppModule pointed at the server, so pages come from the
        // served documents.
        val useCase = YLPdfReaderUseCase(YLBookReaderRepository(YLAppModule.service(dagger.Lazy { OkHttpClient() }, server.toHttpUrl())))
        // From "?a=1&b=&c&x=1=2": a=1 stays, b with an empty value and c without a value are
        // dropped, and x=1=2 keeps x with 1.
        assertEquals(listOf("a" to "1", "x" to "1"), useCase.parseQueryParams("?a=1&b=&c&x=1=2"))
        val pages = useCase.requestBookPages(server + "book_sku/2") as DataResult.Success
        assertEquals(listOf("utm_source" to "app", "utm_medium" to "reader"), pages.data.queryParameters)
        // book_sku/1 fails with YLDataNotFoundException instead of returning pages.
        assertTrue((useCase.requestBookPages(server + "book_sku/1") as DataResult.Failure).throwable is YLDataNotFoundException)
    }
}
