package ebook.ui

import android.view.View
import android.view.ViewGroup
import li.yapp.sdk.features.ebook.presentation.view.YLBookReaderActivity

/**
 * kind 0 hides the header, 1 hides the footer, 2 widens the pager's offscreen limit,
 * any other kind restores clipping and the default offscreen limit.
 */
class BookReaderRunnable(
    private val activity: YLBookReaderActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // INVISIBLE rather than GONE, so the header keeps its space and the layout does not
            // shift.
            0 -> activity.binding.header.visibility = View.INVISIBLE
            1 -> activity.binding.footer.visibility = View.INVISIBLE
            // Keeps two pages on each side of the current one instead of one.
            2 -> activity.binding.viewPager.offscreenPageLimit = 2
            else -> {
                (activity.binding.root as ViewGroup).clipChildren = true
                activity.binding.viewPager.clipChildren = true
                // Back to one page on each side, matching the restored clipping.
                activity.binding.viewPager.offscreenPageLimit = 1
            }
        }
    }
}
