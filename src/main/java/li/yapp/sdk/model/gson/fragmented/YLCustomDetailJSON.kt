/*
 * Gson model whose signature is the feed's updated value as text. The category flags are parsed on
 * the first getParsedCategory call and then reused; the cache is transient, so Gson neither reads
 * nor writes it.
 */
package li.yapp.sdk.model.gson.fragmented

import android.content.Context
import li.yapp.sdk.model.gson.YLBaseParsedCategory
import li.yapp.sdk.model.gson.YLCategoryList
import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed
import li.yapp.sdk.model.gson.YLLink

// A custom web page: feed.link[0] is the page; its categories say whether it reloads itself and
// whether back goes back in the page's history.
class YLCustomDetailJSON : YLCommonJSON() {
    var feed = Feed()

    override fun signature(): String = feed.updated.toString()

    class Feed : YLFeed<YLEntry>() {
        var link: List<YLLink> = emptyList()
        var androidCredential: AndroidCredential? = null

        @Transient
        private var parsedCategory: ParsedCategory? = null

        // After the first call the cached result is returned, so a later context or changed
        // categories are not read again.
        fun getParsedCategory(context: Context): ParsedCategory? =
            parsedCategory ?: ParsedCategory().apply { parse(context, category) }.also { parsedCategory = it }
    }

    class AndroidCredential {
        var overrideUrlKey: String? = null
        var credentialJsonKey: String? = null
    }

    class ParsedCategory : YLBaseParsedCategory() {
        var isAutoReloading = false
        var canGoBack = false

        override fun parse(context: Context, categories: YLCategoryList) {
            super.parse(context, categories)
            // Only the exact term "1" turns a flag on; a missing key gives null and leaves the
            // flag off.
            isAutoReloading = categories.getCategoryAppearance(context, "auto-reload") == "1"
            canGoBack = categories.getCategoryAppearance(context, "can-go-back") == "1"
        }
    }
}
