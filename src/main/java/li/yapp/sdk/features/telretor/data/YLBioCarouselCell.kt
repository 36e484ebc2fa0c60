package li.yapp.sdk.features.telretor.data

import li.yapp.sdk.model.gson.fragmented.YLBioJSON

/** A row of cells scrolled sideways, made from the entry's own entries. */
class YLBioCarouselCell(
    entry: YLBioJSON.Entry,
    cellAppearance: CellAppearance,
    val items: List<YLBioCell>
) : YLBioCell(entry, cellAppearance) {
    override val viewType = VIEW_TYPE_CAROUSEL
    val appearance: YLBioJSON.Entry.CarouselAppearance get() = entry.appearance
    var callback: YLBioCarouselViewModelCallback? = null

    interface YLBioCarouselViewModelCallback : YLBioCallback
}
