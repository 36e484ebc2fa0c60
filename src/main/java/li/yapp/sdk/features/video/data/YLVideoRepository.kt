/*
 * Turns a fetched video feed into YLVideoData. It first maps each feed entry to a YLVideoContent.
 * It then reads three display settings from the feed's categories, each found by the key in its
 * scheme path: layout style, header type and header visibility. Where a setting's category is
 * absent, a default is used.
 */
package li.yapp.sdk.features.video.data

import android.net.Uri
import li.yapp.sdk.features.video.domain.entry.YLVideoContent
import li.yapp.sdk.features.video.domain.entry.YLVideoData
import li.yapp.sdk.model.gson.YLCategory
import li.yapp.sdk.model.gson.YLCategoryList

internal class YLVideoRepository(
    private val remoteDataSource: YLVideoRemoteDataSource
) {

    // Finds the category whose scheme has the given key as its second-to-last path segment.
    private fun findCategory(list: YLCategoryList, key: String): YLCategory? {
        for (category in list) {
            val scheme = category.scheme
            // A null or empty scheme is skipped, so such a category never matches.
            if (scheme?.isEmpty() != false) {
                continue
            }
            // For example, "a/style/x" splits into [a, style, x], and the second-to-last part,
            // "style", is compared with the key.
            val components = scheme.split("/")
            if (components[components.size - 2] == key) {
                return category
            }
        }
        return null
    }

    suspend fun requestList(url: String): YLVideoData {
        val json = remoteDataSource.requestList(url)
        // A feed with no entries gives an empty contents list rather than null.
        val contents = json.feed.entry?.map { entry ->
            val link = entry.link[0]
            val href = link._href
            val type = link._type
            // A null or blank href becomes Uri.EMPTY instead of being parsed.
            val linkUri = if (href.isNullOrBlank()) {
                Uri.EMPTY
            } else {
                Uri.parse(href)
            }
            YLVideoContent(
                entry.id,
                entry.title,
                linkUri,
                type,
                entry.content._src,
                entry.content._type
            )
        } ?: emptyList()

        val feed = json.feed
        val category = feed.category
        val id = feed.id
        val title = feed.title
        val style = findCategory(feed.category, "style")
        // The style term is read as a number and used as an index into Style's declared order: "0"
        // gives TIMELINE and "1" gives LIST.
        val styleType = when(style) {
            null -> YLVideoData.Style.UNDEFINED
            else -> YLVideoData.Style.values()[Integer.parseInt(style.term)]
        }
        val headerType = findCategory(feed.category, "header_type")
        // Only the term "video_counts" selects VIDEO_COUNTS. A missing category or any other term
        // gives TAB.
        val tabType = when {
            headerType == null -> YLVideoData.HeaderType.TAB
            headerType.term == "video_counts" -> YLVideoData.HeaderType.VIDEO_COUNTS
            else -> YLVideoData.HeaderType.TAB
        }
        // The header is shown when this category is missing, and otherwise only when its term is
        // exactly "true".
        val headerVisibility = findCategory(feed.category, "header_visibility")?.let { category ->
            category.term == "true"
        } ?: true
        return YLVideoData(id, category, title, contents, styleType, tabType, headerVisibility)
    }
}
