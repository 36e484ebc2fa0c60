package li.yapp.sdk.features.telretor.data

import li.yapp.sdk.model.gson.fragmented.YLBioJSON

/** An image column (imageFraction of the cell's width) beside the texts. */
class YLBioDividedCell(
    entry: YLBioJSON.Entry,
    cellAppearance: CellAppearance,
    val imageUrl: String,
    val imageHeight: Int
) : YLBioCell(entry, cellAppearance) {
    override val viewType = VIEW_TYPE_DIVIDED
    val imageFraction: Float get() = cellAppearance.category.primary_column_width_fraction
    var callback: YLBioDividedViewModelCallback? = null

    interface YLBioDividedViewModelCallback : YLBioCallback
}
