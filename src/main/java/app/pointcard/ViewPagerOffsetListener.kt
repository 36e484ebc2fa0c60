/*
 * Turns an animator's absolute offsets into incremental fake drags, keeping the previous value in
 * a shared FloatRef. Starting from 0, the values 30 then 50 drag by 30 then 20.
 */
package app.pointcard

import android.animation.ValueAnimator
import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref

internal class ViewPagerOffsetListener(
    private val lastOffset: Ref.FloatRef,
    private val viewPager: ViewPager2
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val newOffset = animation.animatedValue as Float
        val offset = newOffset - lastOffset.element

        lastOffset.element = newOffset
        viewPager.fakeDragBy(offset)
    }
}
