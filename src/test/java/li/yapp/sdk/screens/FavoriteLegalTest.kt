/*
 * Checks the favorites list on favorite/1, which saves entries, pads its list, opens a page screen
 * at a scroll position and follows a row to the legal screen. It also checks that the legal screen
 * shows its texts, its rights line and a visible badge.
 */
package li.yapp.sdk.screens

import android.view.View
import li.yapp.sdk.screens.Screens.idleUntil
import li.yapp.sdk.screens.Screens.screen
import li.yapp.sdk.features.favorite.data.YLFavorite
import li.yapp.sdk.features.favorite.presentation.YLFavoriteFragment
import li.yapp.sdk.features.legal.presentation.YLLegalFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoriteLegalTest {

    @Test
    fun favoritesListSavesEntriesAndOpensPagesAndLinks() {
        val main = Screens.open("favorite/1")
        val list = main.screen<YLFavoriteFragment>()
        idleUntil { list.adapter?.itemCount == 2 }
        // Opening the list saved shop-1 as a favorite.
        assertTrue(YLFavorite.getInstance(main, "shop-1").has())
        assertEquals(View.GONE, list.emptyLayout!!.visibility)
        // The top padding is 20dp in pixels, truncated to an int and then halved; at density 1
        // that is 20 / 2 = 10.
        assertEquals((20 * main.resources.displayMetrics.density).toInt() / 2, list.recyclerView!!.paddingTop)
        idleUntil { list.recyclerView!!.findViewHolderForAdapterPosition(1) != null }
        val row = list.recyclerView!!.findViewHolderForAdapterPosition(1) as YLFavoriteFragment.MyViewHolder.Default
        row.transitionView.performClick()
        // Tapping the row's transition view pushes a new YLFavoriteFragment, which the identity
        // check waits for.
        idleUntil { main.screen<YLFavoriteFragment>() !== list }
        val pages = main.screen<YLFavoriteFragment>()
        // The pages screen uses layout manager 1 and starts at scroll position 1, the row that was
        // tapped.
        assertEquals(1, pages.requireArguments().getInt("BUNDLE_KEY_LAYOUT_MANAGER"))
        assertEquals(1, pages.scrollPosition)
        idleUntil { pages.adapter?.itemCount == 2 }
        (pages.recyclerView!!.findViewHolderForAdapterPosition(0) as YLFavoriteFragment.MyViewHolder.Default).row.performClick()
        main.screen<YLLegalFragment>()
    }

    @Test
    fun legalShowsTextsRightsAndLogo() {
        val legal = Screens.open("legal/1").screen<YLLegalFragment>()
        idleUntil { legal.adapter?.count == 2 }
        assertEquals("(c) 2026 Demo", legal.rightsText!!.text)
        assertEquals(View.VISIBLE, legal.badge!!.visibility)
    }
}
