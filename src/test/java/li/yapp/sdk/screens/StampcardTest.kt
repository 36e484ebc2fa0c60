/*
 * Tests the stamp card on stampcard/1: its header, footer and three-column grid, and scans through
 * the footer that add stamps until the last one brings a gift link. It also checks that a wrong
 * code adds no stamp and that taps open their links. openCard waits until the adapter holds three
 * items. stamps counts the items whose stamp image has a source.
 */
package li.yapp.sdk.screens

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import li.yapp.sdk.R
import li.yapp.sdk.screens.Screens.idleUntil
import li.yapp.sdk.screens.Screens.screen
import li.yapp.sdk.features.barcode.presentation.view.YLBarcodeReaderActivity
import li.yapp.sdk.features.legal.presentation.YLLegalFragment
import li.yapp.sdk.fragment.YLStampcardFragment
import li.yapp.sdk.view.activity.YLMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StampcardTest {

    private fun openCard(): Pair<YLMainActivity, YLStampcardFragment> {
        val main = Screens.open("stampcard/1")
        val card = main.screen<YLStampcardFragment>()
        // The card is ready once its grid adapter holds three items.
        idleUntil { card.adapter?.count == 3 }
        return main to card
    }

    /**
     * An item counts as stamped when its stamp image src is not empty.
     */
    private fun stamps(card: YLStampcardFragment) = card.adapter!!.listItems.count { it.image.stamp.src.isNotEmpty() }

    // Scans code through the footer: the scanner opens and its result goes back to the card.
    private fun scan(main: YLMainActivity, card: YLStampcardFragment, code: String) {
        card.footerLayout!!.performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // The footer must start the barcode reader for a result.
        assertEquals(YLBarcodeReaderActivity::class.java.name, started.intent.component!!.className)
        // Instead of running the reader, a RESULT_OK carrying the code is delivered directly.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(YLBarcodeReaderActivity.EXTRA_RESULT, code))
    }

    @Test
    fun cardRendersHeaderFooterAndGrid() {
        val (_, card) = openCard()
        assertEquals(View.VISIBLE, card.headerLayout!!.visibility)
        assertEquals("Collect 3 stamps for a gift", card.headerLayout!!.findViewById<TextView>(R.id.summaryText).text)
        assertEquals("Scan the shop's code", card.footerLayout!!.findViewById<TextView>(R.id.footerText).text)
        assertEquals(3, card.gridView!!.numColumns)
        // One stamp is already acquired when the card loads.
        assertEquals(1, card.adapter!!.acquiredCount)
    }

    @Test
    fun scannedCodesAddStampsAndTheLastOneBringsTheGift() {
        val (main, card) = openCard()
        scan(main, card, "stampcard-1")
        idleUntil { stamps(card) == 2 }
        // acquiredCount stays 1 even though two stamps now show.
        assertEquals(1, card.adapter!!.acquiredCount)
        assertTrue(card.urlLinkEntries.isEmpty())
        scan(main, card, "stampcard-1")
        idleUntil { stamps(card) == 3 }
        // Only after the third stamp does the card hold a link entry, the gift.
        assertEquals(listOf("3 Gift"), card.urlLinkEntries.map { it.title })
        assertTrue(card.hasUrlLinkOnLastEntry)
        // Two seconds of looper time let the delayed work run, including removing the progress
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(null, main.progressDialog)
        assertEquals("You got a stamp!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun wrongCodeAddsNoStamp() {
        val (main, card) = openCard()
        scan(main, card, "other-card")
        idleUntil { main.progressDialog == null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, stamps(card))
    }

    @Test
    fun stampAndHeaderTapsOpenTheirLinks() {
        val (main, card) = openCard()
        val screens = main.currentRootFragment!!.childFragmentManager.backStackEntryCount
        // Builds the view for item 2, the gift cell, straight from the adapter.
        val gift = card.adapter!!.getView(2, null, card.gridView!!)
        card.headerLayout!!.performClick()
        main.screen<YLLegalFragment>()
        gift.performClick()
        // Tapping disables the cell, and it is enabled again after 600 ms of looper time.
        assertFalse(gift.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(gift.isEnabled)
        // The header and gift taps each pushed one screen, two entries beyond the starting count.
        idleUntil { main.currentRootFragment!!.childFragmentManager.backStackEntryCount == screens + 2 }
    }
}
