package li.yapp.sdk.features.telretor.data

import li.yapp.sdk.model.gson.fragmented.YLBioJSON

/**
 * An image and/or texts one above the other; viewType is the entry's (image only, text only,
 * countdown or both). imageHeight is in pixels, or -2 (wrap content) when the image url names no size.
 */
class YLBioNormalCell(
    entry: YLBioJSON.Entry,
    cellAppearance: CellAppearance,
    override val viewType: Int,
    val imageUrl: String,
    val imageHeight: Int
) : YLBioCell(entry, cellAppearance) {
    var callback: YLBioNormalViewModelCallback? = null

    interface YLBioNormalViewModelCallback : YLBioCallback
}
