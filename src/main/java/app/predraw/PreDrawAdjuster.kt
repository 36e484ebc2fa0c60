/*
 * Adjusts a view's size-dependent styling just before it draws, branching on kind. Kind 0
 * stretches a bio cell's border view to the cell's inner height. Any other kind sets a rounded
 * image's corner radius from a percentage stored in a tag. Each branch casts target to the type it
 * expects, so a mismatched target and kind throws ClassCastException. Every path returns true, so
 * the pending draw always proceeds.
 */
package app.predraw

import android.view.View
import android.view.ViewTreeObserver

import com.joooonho.SelectableRoundedImageView

import li.yapp.sdk.R
import li.yapp.sdk.features.telretor.data.YLBioNormalCell
import li.yapp.sdk.features.telretor.view.YLBioViewHolder

class PreDrawAdjuster(val target: Any, val kind: Int) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        return when (kind) {
            0 -> {
                val holder = target as YLBioViewHolder
                val cell = holder.cell
                if (cell != null) {
                    val view = holder.binding.root.findViewById<View>(R.id.border)
                    if (view != null && cell.widthFraction != 1.0f
                            && (cell !is YLBioNormalCell || cell.imageUrl.isEmpty())) {
                        // Lets the border fill the cell height without its vertical margins
                        val height = holder.itemView.height - cell.cellAppearance.margin.top -
                                cell.cellAppearance.margin.bottom
                        var minHeight = 0
                        // The border gets a minimum height only while its measured height fits
                        // within the inner height. A taller border has its minimum reset to 0. For
                        // example, an itemView 200 high with top and bottom margins of 10 gives an
                        // inner height of 180.
                        if (view.measuredHeight <= height) {
                            minHeight = height
                        }
                        // Writing minimumHeight only when it changes keeps the pre-draw pass from
                        // requesting a new layout on every frame.
                        if (view.minimumHeight != minHeight) {
                            view.minimumHeight = minHeight
                        }
                    }
                }
                true
            }
            else -> {
                val imageView = target as SelectableRoundedImageView
                val percent = (imageView.getTag(R.id.selectableRoundedImageViewCornerRadiusPercent) as? Float) ?: 0f
                // Corner radius in dp as a fraction of the shorter side
                val radius = minOf(imageView.width, imageView.height) * percent /
                        imageView.context.resources.displayMetrics.density
                val currentRadius = (imageView.getTag(R.id.selectableRoundedImageViewCornerRadius) as? Float) ?: 0f
                // The last applied radius is kept in a tag, so rounding and invalidation happen
                // only when size or percentage changes. For example, a 300x200 px view at percent
                // 0.1 on density 2 gives 200 * 0.1 / 2 = 10 dp.
                if (currentRadius != radius) {
                    imageView.setCornerRadiiDP(radius, radius, radius, radius)
                    imageView.setTag(R.id.selectableRoundedImageViewCornerRadius, radius)
                    imageView.invalidate()
                }
                true
            }
        }
    }
}
