package li.yapp.sdk.features.telretor.data

import android.view.View
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.model.gson.fragmented.YLBioJSON

/**
 * A search box: the keyword is appended to link's href (see app.search.SearchEditorActionListener).
 * histories are the keywords searched before from this box, oldest first.
 */
class YLBioSearchBarCell(
    entry: YLBioJSON.Entry,
    cellAppearance: CellAppearance,
    val histories: List<String>
) : YLBioCell(entry, cellAppearance) {
    override val viewType = VIEW_TYPE_SEARCH_BAR
    // Never null, and with href and type at least empty
    override val link: YLLink = (entry.link?.firstOrNull() ?: YLLink()).let { link ->
        YLLink(link._href.orEmpty(), link._type.orEmpty()).apply { _title = link._title; _rel = link._rel }
    }
    val placeholder: String get() = entry.placeholder.orEmpty()
    var keyword: String
        get() = entry.searchText
        set(value) {
            entry.searchText = value
        }
    var callback: YLBioSearchBarViewModelCallback? = null

    interface YLBioSearchBarViewModelCallback : YLBioCallback {
        fun redirectFromSearchEntry(link: YLLink, defaultHref: String, searchText: String)
        fun historyItemClick()
        fun hideSoftwareKeyboard(searchView: View)
    }
}
