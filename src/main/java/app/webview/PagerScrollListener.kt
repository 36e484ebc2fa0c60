/*
 * Locks ViewPager2 swiping while a view scrolls, then schedules a DeferredTask once scrolling
 * pauses.
 */
package app.webview

import android.os.Handler
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.misc.callbacks.DeferredTask

class PagerScrollListener(
    private val pager: ViewPager2,
    private val handler: Handler,
) : View.OnScrollChangeListener {
    override fun onScrollChange(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        // Swiping stays disabled for as long as scroll events keep arriving.
        pager.isUserInputEnabled = false
        // Clearing everything pending on the handler restarts the delay on each event. The task
        // therefore runs only after 500 ms without scrolling. Any other work posted to this
        // handler is also removed.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(DeferredTask(pager, 12), 500)
    }
}
