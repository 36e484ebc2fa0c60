/*
 * Result of YLVideoRepository.requestList: the feed's identity, its contents and display settings
 * taken from its categories.
 */
package li.yapp.sdk.features.video.domain.entry

import li.yapp.sdk.model.gson.YLCategoryList

internal data class YLVideoData(
    val id: String?,
    val category: YLCategoryList?,
    val title: String?,
    val contents: List<YLVideoContent>,
    val style: Style,
    val tabType: HeaderType,
    val headerVisibility: Boolean
) {
    /**
     * Declaration order matters, since the repository selects a style by its index from the
     * category term.
     */
    enum class Style {
        TIMELINE,
        LIST,
        UNDEFINED
    }

    enum class HeaderType {
        TAB,
        VIDEO_COUNTS
    }
}
