package li.yapp.sdk.model.gson.fragmented

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLContributor
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed

/**
 * A product of Google Play: its id (the subscription or product id), its title, and its
 * contributors, the first of which is where a bought subscription leads.
 */
data class YLPurchaseJSON(val feed: Feed = Feed()) : YLCommonJSON() {

    override fun signature(): String = feed.updated.toString()

    class Feed : YLFeed<YLEntry>() {
        var contributor: List<YLContributor> = emptyList()
    }
}
