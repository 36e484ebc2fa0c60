/*
 * A horizontal scroll view that can snap to pages of a fixed width, where each page is one child
 * of its first child view. A drag that ends slowly settles on the nearest page, and a fling moves
 * one page in its direction. Either way the page is clamped to the children present, and the
 * delegate hears only of changes.
 */
package li.yapp.sdk.features.ebook.presentation.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import kotlin.math.roundToInt

interface YLHorizontalScrollViewDelegate {
    fun onHorizontalScrollPageChanged(page: Int)
}

/**
 * A horizontal scroll view that, with paging on, settles on whole pages of the given width when a
 * drag ends and tells its delegate of each new page.
 */
class YLHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    var delegate: YLHorizontalScrollViewDelegate? = null
    private var pageWidth = 0f
    private var page = 0
    /**
     * Set when a fling has already chosen the page, so the release does not snap a second time.
     */
    private var flung = false

    // 0 turns paging off.
    fun enablePaging(pageWidth: Float) {
        this.pageWidth = pageWidth
        page = 0
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) flung = false
        // On release the superclass calls fling() when the drag was fast, which sets flung before
        // the check below.
        val handled = super.onTouchEvent(ev)
        if (pageWidth > 0 && !flung && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL)) {
            // Snaps to the nearest page: scrollX 240 with pageWidth 100 rounds to page 2.
            showPage((scrollX / pageWidth).roundToInt())
        }
        return handled
    }

    override fun fling(velocityX: Int) {
        if (pageWidth > 0) {
            flung = true
            // Moves one page from the current one, forward for positive velocity; zero velocity
            // stays on the same page.
            showPage(page + Integer.signum(velocityX))
        } else {
            super.fling(velocityX)
        }
    }

    private fun showPage(newPage: Int) {
        val count = (getChildAt(0) as? ViewGroup)?.childCount ?: 0
        // Clamps into the children present: with 5 children, page 7 becomes 4, and with none it
        // becomes 0.
        val target = newPage.coerceIn(0, (count - 1).coerceAtLeast(0))
        smoothScrollTo((target * pageWidth).roundToInt(), 0)
        if (target != page) {
            page = target
            delegate?.onHorizontalScrollPageChanged(target)
        }
    }
}
