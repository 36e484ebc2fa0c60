/*
 * Binding for the point card screen, whose root is a MotionLayout holding the background pager,
 * the card image and the close button.
 */
package li.yapp.sdk.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewpager2.widget.ViewPager2
import li.yapp.sdk.R

// The view binding of res/layout/fragment_point_card.xml.
class FragmentPointCardBinding private constructor(
    val root: MotionLayout,
    val backgroundPager: ViewPager2,
    val card: ImageView,
    val close: ImageButton
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPointCardBinding {
            // The layout's root must be a MotionLayout; otherwise this cast throws
            // ClassCastException.
            val root = inflater.inflate(R.layout.fragment_point_card, parent, false) as MotionLayout
            if (attachToParent) parent?.addView(root)
            return FragmentPointCardBinding(root, root.findViewById(R.id.background_pager), root.findViewById(R.id.card), root.findViewById(R.id.close))
        }
    }
}
