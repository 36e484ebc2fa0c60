package li.yapp.sdk.features.ebook.data.api

import androidx.annotation.Keep
import li.yapp.sdk.model.gson.YLCommonFeed
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLLink

// A book series (one entry per book) and a book's pages (its sku document) alike.
@Keep
class YLBookJSON {
    var feed: Feed = Feed()

    @Keep
    class Feed : YLCommonFeed<Entry>()

    @Keep
    class Entry : YLEntry() {
        // The link that opens the entry.
        val urlYLLink: YLLink?
            get() = link.firstOrNull()
    }
}
