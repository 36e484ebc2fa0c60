package li.yapp.sdk.features.telretor.data

import android.content.Context
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.model.gson.YLMargin
import li.yapp.sdk.model.gson.fragmented.YLBioJSON

/**
 * A cell of a free layout, made from one entry: its texts, the link it opens, its appearance and
 * the share of the row it takes (widthFraction, 1 for a full row).
 */
abstract class YLBioCell(val entry: YLBioJSON.Entry, val cellAppearance: CellAppearance) {
    abstract val viewType: Int

    val title: String get() = entry.title.orEmpty()
    val summary: String get() = entry.summary.orEmpty()
    val widthFraction: Float get() = cellAppearance.category.width_fraction

    // The first link that is not the entry's image
    open val link: YLLink? get() = entry.findImageLink().let { image -> entry.link?.firstOrNull { it != null && it !== image } }

    /** The entry's appearance with margin, padding (in pixels) and border widths as YLMargin. */
    class CellAppearance(context: Context, val category: YLBioJSON.Entry.CategoryAppearance) {
        val margin: YLMargin = toMargin(category.margin).withDensity(context)
        val padding: YLMargin = toMargin(category.padding).withDensity(context)
        val border: YLMargin = toMargin(category.border_width).withDensity(context)

        // {left, top, right, bottom} as YLStringUtil.cssPositionToAndroidPosition gives it; empty is 0
        private fun toMargin(position: IntArray) = YLMargin().apply {
            if (position.size == 4) {
                left = position[0]; top = position[1]; right = position[2]; bottom = position[3]
            }
        }
    }

    companion object {
        const val VIEW_TYPE_DIVIDED = 4
        const val VIEW_TYPE_SEARCH_BAR = 5
        const val VIEW_TYPE_CAROUSEL = 6
    }
}
