package li.yapp.sdk.features.news.data.api

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLFeed
import li.yapp.sdk.model.gson.fragmented.YLBioJSON

/** A news article (PR): its entries are laid out like those of a free layout. */
class YLPrJSON : YLCommonJSON() {
    var feed = Feed()

    override fun signature(): String = feed.updated.toString()

    class Feed : YLFeed<YLBioJSON.Entry>()
}
