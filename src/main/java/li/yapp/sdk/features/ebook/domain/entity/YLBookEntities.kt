/*
 * Value types for the book screens, plus reading the opened book from an intent.
 */
package li.yapp.sdk.features.ebook.domain.entity

import android.content.Intent
import li.yapp.sdk.features.ebook.data.api.YLBookDetailJSON
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.util.YLGsonUtil

/**
 * One cover in a series grid: its title, cover image url and the link it opens.
 */
data class YLBookSeriesCell(val title: String?, val contentImageUrl: String?, val link: YLLink?)

data class YLBookSeriesData(val cells: List<YLBookSeriesCell>, val title: String?, val feedId: String?)

data class YLPdfData(val feedId: String, val feedTitle: String, val src: String, val queryParameters: List<Pair<String, String>>)

// The book a reader opens: its title and its sku document's url (the entry's "alternate" link).
data class YLBookData(val title: String?, val url: String) {
    companion object {
        /**
         * Parses the intent's "entry" extra as a YLBookDetailJSON.Entry; an entry without links
         * makes first() throw.
         */
        fun from(intent: Intent): YLBookData {
            val entry = YLGsonUtil.gson().fromJson(intent.getStringExtra("entry"), YLBookDetailJSON.Entry::class.java)
            // Without an alternate link, the first link is used.
            val link = entry.link.firstOrNull { it._rel == "alternate" } ?: entry.link.first()
            return YLBookData(entry.title, link._href)
        }
    }
}
