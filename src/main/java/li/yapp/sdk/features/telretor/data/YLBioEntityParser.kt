package li.yapp.sdk.features.telretor.data

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.model.gson.fragmented.YLBioJSON
import li.yapp.sdk.repository.fragment.YLSearchBarHistoryRepository
import li.yapp.sdk.util.YLImageUtil

/** Makes the cells of a free layout (makeCommonList) or of a news article (makePrList) from feed entries. */
object YLBioEntityParser {

    /** The screen width that image heights are worked out for, and where search bars find their history. */
    class ParseOptions(val displayWidth: Int, val searchBarHistory: YLSearchBarHistoryRepository?) {
        constructor(context: Context, searchBarHistory: YLSearchBarHistoryRepository?) :
                this(YLApplication.getDisplayWidth(context), searchBarHistory)
    }

    // Search bars, carousels, and image and text cells; entries with nothing to show are left out.
    @JvmStatic
    fun makeCommonList(context: Context, entries: List<YLBioJSON.Entry>, parseOptions: ParseOptions, callback: YLBioCallback): List<YLBioCell> =
        entries.mapNotNull { makeCell(context, it, parseOptions, callback, true) }

    // An article has only image and text cells: search bars and carousels are left out.
    @JvmStatic
    fun makePrList(context: Context, entries: List<YLBioJSON.Entry>, parseOptions: ParseOptions, callback: YLBioCallback): List<YLBioCell> =
        entries.mapNotNull { makeCell(context, it, parseOptions, callback, false) }

    private fun makeCell(context: Context, entry: YLBioJSON.Entry, options: ParseOptions, callback: YLBioCallback, layout: Boolean): YLBioCell? {
        val category = entry.getCategoryAppearance(context)
        val appearance = YLBioCell.CellAppearance(context, category)
        if (entry.isSearchBar) {
            if (!layout) return null
            val url = Uri.parse(entry.link?.firstOrNull()?._href.orEmpty()).getQueryParameter("url")
            val histories = if (url.isNullOrBlank()) emptyList() else options.searchBarHistory?.keywords(url).orEmpty()
            return YLBioSearchBarCell(entry, appearance, histories).apply {
                this.callback = callback as? YLBioSearchBarCell.YLBioSearchBarViewModelCallback
            }
        }
        if (entry.entry.isNotEmpty()) {
            if (!layout) return null
            return YLBioCarouselCell(entry, appearance, makeCommonList(context, entry.entry, options, callback)).apply {
                this.callback = callback as? YLBioCarouselCell.YLBioCarouselViewModelCallback
            }
        }
        if (!entry.isValid) return null
        val imageUrl = entry.contentImageUrl.ifEmpty { entry.findImageLink()?._href.orEmpty() }
        val cellWidth = options.displayWidth * category.width_fraction
        val imageFraction = category.primary_column_width_fraction
        return if (imageFraction < 1 && imageUrl.isNotEmpty() && entry.hasText()) {
            YLBioDividedCell(entry, appearance, imageUrl, imageHeight(context, imageUrl, cellWidth * imageFraction)).apply {
                this.callback = callback as? YLBioDividedCell.YLBioDividedViewModelCallback
            }
        } else {
            YLBioNormalCell(entry, appearance, entry.viewType, imageUrl, imageHeight(context, imageUrl, cellWidth)).apply {
                this.callback = callback as? YLBioNormalCell.YLBioNormalViewModelCallback
            }
        }
    }

    // The height that keeps the image's proportions at the given width
    private fun imageHeight(context: Context, imageUrl: String, width: Float): Int {
        val size = YLImageUtil.parseImageUrlToSize(context, imageUrl)
        return if (size.width > 0) (width * size.height / size.width).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
