/*
 * Checks the bio screen from four sides: the cells it loads from the stub server, its search bar
 * cell, the view model's callbacks and the entity parser. Screens are reached by starting the app
 * through the splash activity with a link. The test then waits until the last fragment in the
 * current root's child fragment manager has the wanted type. Views are measured and laid out at
 * 480 by 800 so that their rows exist. texts flattens a view tree into its strings, so checks do
 * not depend on layout ids. The view model and the parser are also driven directly with the use
 * case and history repository from the Hilt entry point.
 */
package li.yapp.sdk.features.telretor

import li.yapp.sdk.screens.Screens.idleUntil
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import dagger.hilt.EntryPoints
import li.yapp.sdk.YLSplashActivity
import li.yapp.sdk.features.news.presentation.view.YLPrDetailFragment
import li.yapp.sdk.features.telretor.data.YLBioCarouselCell
import li.yapp.sdk.features.telretor.data.YLBioCell
import li.yapp.sdk.features.telretor.data.YLBioDividedCell
import li.yapp.sdk.features.telretor.data.YLBioEntityParser
import li.yapp.sdk.features.telretor.data.YLBioNormalCell
import li.yapp.sdk.features.telretor.data.YLBioSearchBarCell
import li.yapp.sdk.features.telretor.view.YLBioFragment
import li.yapp.sdk.model.gson.fragmented.YLBioJSON
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.view.activity.YLMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class YLBioTest {
    /**
     * Base URL of the stub server, with paths appended directly.
     */
    private lateinit var server: String

    @Before
    fun startServer() {
        server = StubServer.start()
    }


    // The app started with a link to path, as start.sh does
    private fun open(path: String): YLMainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), YLSplashActivity::class.java).setData(Uri.parse(server + path))
        val splash = Robolectric.buildActivity(YLSplashActivity::class.java, intent).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // Builds the main activity from the intent the splash started, which carries the link on.
        return Robolectric.buildActivity(YLMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /**
     * F is reified, so the as? cast really checks the type and the wait goes on until the last
     * fragment is an F, not just any fragment.
     */
    private inline fun <reified F : Fragment> YLMainActivity.screen(): F {
        var screen: F? = null
        idleUntil { screen = currentRootFragment!!.childFragmentManager.fragments.lastOrNull() as? F; screen != null }
        return screen!!
    }

    /**
     * Collects TextView texts depth first in child order; other views that are not groups add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Exact measure specs force the size whatever the parent asks, and the layout call then gives
     * the children real positions and heights.
     */
    private fun View.laidOut(): View = apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
    }

    @Test
    fun bioScreenShowsServedCellsAndTitle() {
        val main = open("bio/1")
        val bio = main.screen<YLBioFragment>()
        idleUntil { bio.viewModel.cells.value != null }
        val list = bio.requireView().laidOut() as ViewGroup
        // containsAll ignores order and any other texts on the screen.
        assertTrue(texts(list).containsAll(listOf("Welcome", "Open 8-18", "Closed Mondays", "Croissant", "News")))
        assertEquals("Our shop", main.title)
        // The shorter half-width cell's border fills its row
        list.viewTreeObserver.dispatchOnPreDraw()
        val open = (0 until list.childCount).map { list.getChildAt(it) }.first { "Open 8-18" in texts(it) }
        val closed = (0 until list.childCount).map { list.getChildAt(it) }.first { "Closed Mondays" in texts(it) }
        assertEquals(closed.height, open.findViewById<View>(li.yapp.sdk.R.id.border).minimumHeight)
    }

    @Test
    fun searchBarDoneSavesHistoryAndOpensTheSearch() {
        val main = open("bio/1")
        lateinit var bio: YLBioFragment
        // Looks up the current bio screen on each call, because a finished search opens a new one.
        fun search(keyword: String) {
            bio = main.screen()
            idleUntil { bio.viewModel.cells.value != null }
            val list = bio.requireView().laidOut() as ViewGroup
            val box = (0 until list.childCount).map { list.getChildAt(it).findViewById<EditText>(li.yapp.sdk.R.id.search_text) }
                .first { it.visibility == View.VISIBLE }
            box.setText(keyword)
            // Pressing done on the keyboard starts the search, and idling runs what it posts.
            box.onEditorAction(EditorInfo.IME_ACTION_DONE)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A blank keyword, then the same keyword twice, leave only one "rye bread" in the history,
        // so the blank is not kept and the repeat is not stored twice.
        search(" ")
        search("rye bread")
        search("rye bread")
        val history = EntryPoints.get(main.application, YLBioModule.BioEntryPoint::class.java).searchBarHistoryRepository()
        // The history is kept under "menu", the url parameter of the search link.
        assertEquals(listOf("rye bread"), history.keywords("menu"))
        val opened = main.screen<YLBioFragment>()
        // The screen the search started from is marked to reload.
        assertTrue(bio.viewModel.forceReload)
        // The keyword goes into the link's q parameter: the space becomes "+", and that "+" is
        // then percent-encoded as %2B.
        assertEquals(server + "bio/1?url=menu&q=rye%2Bbread", opened.tabbarLink._href)
    }

    @Test
    fun unchangedLayoutIsNotHandedOnAgainAndErrorsShowNoDataFound() {
        val app = RuntimeEnvironment.getApplication()
        // The view model is built without a fragment, so the test can replace its callback.
        val viewModel = YLBioViewModel(app, EntryPoints.get(app, YLBioModule.BioEntryPoint::class.java).bioUseCase())
        val calls = mutableListOf<String>()
        // Each callback is recorded as a string so that the order of calls can be checked.
        viewModel.callBack = object : YLBioViewModel.CallBack {
            override fun sendScreen(title: String, id: String) { calls += "screen $title" }
            override fun showErrorSnackbar(messageBody: String) { calls += "error $messageBody" }
            override fun showLoadingDialog() { calls += "loading" }
            override fun hideLoadingDialog() { calls += "hide" }
            override fun showNetworkWarning() = Unit
            override fun redirect(link: YLLink) = Unit
            override fun historyItemClick() = Unit
            override fun hideSoftwareKeyboard(view: View) = Unit
        }
        viewModel.tabbarLink = YLLink(server + "bio/1", null)
        viewModel.reloadData()
        idleUntil { "hide" in calls }
        // A second reload of the same data shows no loading dialog, but it still sends the screen
        // and hides the dialog.
        viewModel.reloadData()
        idleUntil { calls.count { it == "hide" } == 2 }
        assertEquals(listOf("loading", "screen Our shop", "hide", "screen Our shop", "hide"), calls)
        // A 404 response adds two calls to the five before it: the no_data_found error and then
        // hide.
        viewModel.tabbarLink = YLLink(server + "status/404", null)
        viewModel.reloadData()
        idleUntil { calls.size == 7 }
        assertEquals(listOf("error " + app.getString(li.yapp.sdk.R.string.no_data_found), "hide"), calls.takeLast(2))
    }

    @Test
    fun newsCellOpensPrDetailWithFavoriteSwitch() {
        val main = open("bio/1")
        val bio = main.screen<YLBioFragment>()
        idleUntil { bio.viewModel.cells.value != null }
        val list = bio.requireView().laidOut() as ViewGroup
        (0 until list.childCount).map { list.getChildAt(it) }.first { "News" in texts(it) }.performClick()
        // Tapping the News cell opens the PR detail screen in the same root.
        val pr = main.screen<YLPrDetailFragment>()
        idleUntil { pr.viewModel.data.value != null }
        val view = pr.requireView().laidOut()
        assertTrue(texts(view).containsAll(listOf("New shop opened", "Our second shop opens on Friday.")))
        // The search field's text is not shown on the detail screen.
        assertTrue("Search field" !in texts(view))
        assertEquals("News", main.title)
        // The favorite is toggled and the data loaded again, and the wait lasts until the loaded
        // data reports the favorite.
        view.findViewById<CheckBox>(li.yapp.sdk.R.id.pr_favorite).performClick()
        pr.viewModel.reloadData()
        idleUntil { pr.viewModel.data.value!!.isFavorite }
    }

    @Test
    fun parserMakesEachCellKindWithItsAppearance() {
        val app = RuntimeEnvironment.getApplication()
        // The image string opens an entry object and leaves it open, so each entry that starts
        // with it goes on to add its own fields and its closing brace.
        val image = "{'content': {'_src': 'https://h/a_100x50.png', '_type': 'image/png'}"
        // Single quotes are turned into double quotes before Gson reads the feed.
        val feed = YLGsonUtil.gson().fromJson("""{'entry': [
            $image, 'cell_type': 'normal', 'category': [{'scheme': 'x#!/appearance?margin', 'term': '4 2'}]},
            {'title': 'T', 'cell_type': 'normal', 'category': [{'scheme': 'x#!/appearance?width-fraction', 'term': '0.5'}]},
            $image, 'title': 'T', 'cell_type': 'normal', 'category': [{'scheme': 'x#!/appearance?primary-column-width-fraction', 'term': '0.4'}]},
            {'cell_type': 'normal'},
            {'cell_type': 'searchbar', 'link': [{'_href': 'https://h/s?url=u&q='}]},
            {'cell_type': 'normal', 'entry': [{'title': 'A', 'cell_type': 'normal'}, {'cell_type': 'normal'}]}]}""".replace('\'', '"'),
            YLBioJSON.Feed::class.java)
        val history = EntryPoints.get(app, YLBioModule.BioEntryPoint::class.java).searchBarHistoryRepository()
        // Saves "old" under "u", the url parameter of the search bar's link, so that cell starts
        // with it as history.
        history.save("u", "old")
        val callback = YLBioViewModel(app, EntryPoints.get(app, YLBioModule.BioEntryPoint::class.java).bioUseCase())
        val options = YLBioEntityParser.ParseOptions(400, history)
        val cells = YLBioEntityParser.makeCommonList(app, feed.entry, options, callback)
        // Six entries give five cells: the normal entry with no title and no image makes no cell,
        // and the third entry's image, title and column fraction make a divided cell.
        assertEquals(listOf(YLBioJSON.Entry.IMAGE_TYPE_IMAGE_ONLY, YLBioJSON.Entry.IMAGE_TYPE_TEXT_ONLY, YLBioCell.VIEW_TYPE_DIVIDED, YLBioCell.VIEW_TYPE_SEARCH_BAR, YLBioCell.VIEW_TYPE_CAROUSEL), cells.map { it.viewType })
        val density = app.resources.displayMetrics.density
        // The margin term "4 2" gives top 4 and left 2, each scaled by the display density and cut
        // to an int.
        with((cells[0] as YLBioNormalCell).cellAppearance.margin) { assertEquals(listOf((2 * density).toInt(), (4 * density).toInt()), listOf(left, top)) }
        assertEquals(200, (cells[0] as YLBioNormalCell).imageHeight)
        assertEquals(0.5f, cells[1].widthFraction)
        assertEquals(80, (cells[2] as YLBioDividedCell).imageHeight)
        assertEquals(listOf("old"), (cells[3] as YLBioSearchBarCell).histories)
        // Of the carousel's two child entries, only the one with a title becomes an item.
        assertEquals(listOf("A"), (cells[4] as YLBioCarouselCell).items.map { it.title })
        // Every cell holds, as the same instance, the view model passed in as its callback.
        assertTrue(cells.all { ((it as? YLBioNormalCell)?.callback ?: (it as? YLBioSearchBarCell)?.callback ?: (it as? YLBioDividedCell)?.callback ?: (it as YLBioCarouselCell).callback) === callback })
        // makePrList gives only the first three kinds, with no search bar and no carousel.
        assertEquals(listOf(YLBioJSON.Entry.IMAGE_TYPE_IMAGE_ONLY, YLBioJSON.Entry.IMAGE_TYPE_TEXT_ONLY, YLBioCell.VIEW_TYPE_DIVIDED), YLBioEntityParser.makePrList(app, feed.entry, options, callback).map { it.viewType })
        val sized = YLGsonUtil.gson().fromJson("{'category': [{'scheme': 'x#!/appearance?detailtext-font-size', 'term': '12.5'}, {'scheme': 'x#!/appearance?accessorytext-font-size', 'term': '9.5'}]}".replace('\'', '"'), YLBioJSON.Entry::class.java)
        // Font sizes keep their fractional part.
        with(sized.getCategoryAppearance(app)) { assertEquals(listOf(12.5f, 9.5f), listOf(detailtext_font_size, accessorytext_font_size)) }
    }
}
