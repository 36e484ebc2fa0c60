package li.yapp.sdk.features.legal.data.api

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed

/** The legal screen: one entry per text (title and summary), the rights line and a logo. */
class YLLegalJSON : YLCommonJSON() {

    var feed: Feed = Feed()

    override fun signature(): String = feed.updated.toString()

    class Feed : YLFeed<YLEntry>() {
        var rights: String? = null
        var logo: String? = null
    }
}
