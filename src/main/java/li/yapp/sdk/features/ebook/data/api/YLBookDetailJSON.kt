/*
 * Gson model of a book detail feed, whose entries add authors.
 */
package li.yapp.sdk.features.ebook.data.api

import android.content.Context
import androidx.annotation.Keep
import li.yapp.sdk.R
import li.yapp.sdk.model.gson.YLAuthor
import li.yapp.sdk.model.gson.YLCommonFeed
import li.yapp.sdk.model.gson.YLEntry

@Keep
class YLBookDetailJSON {
    var feed: Feed = Feed()

    @Keep
    class Feed : YLCommonFeed<Entry>()

    @Keep
    class Entry : YLEntry() {
        // Null and empty names are dropped, so authors "A", "" and "B" join to A, separator, B;
        // when every name is dropped the result is null.
        var author: List<YLAuthor>? = null

        // The authors' names in one line, or null when there are none.
        fun authorsWithComma(context: Context): String? =
            author?.mapNotNull { it.name }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
                ?.joinToString(context.getString(R.string.book_author_separator))
    }
}
