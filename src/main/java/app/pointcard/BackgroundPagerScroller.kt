/*
 * Jumps the pager, unanimated, to the last multiple of images.size at or below itemCount / 2, so
 * 1000 items and 3 images give 498.
 */
package app.pointcard

import androidx.viewpager2.widget.ViewPager2
import li.yapp.sdk.features.point2.presentation.view.YLPointCardFragment

internal class BackgroundPagerScroller(
    private val adapter: YLPointCardFragment.BackgroundImageAdapter,
    private val viewPager: ViewPager2
) : Runnable {

    override fun run() {
        viewPager.setCurrentItem(adapter.itemCount / 2 -
                adapter.itemCount / 2 % adapter.images.size, false)
    }
}
