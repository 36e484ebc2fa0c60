package li.yapp.sdk.features.point2.data.api

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed
import li.yapp.sdk.model.gson.YLLink

/**
 * A point card: its entries are the card faces (content image) behind the card, the first
 * entry's link is where the card leads ("_rel" fullscreen, bottomsheet, or the app). A card with a
 * "login" link is shown only to a signed-in member.
 */
class YLPointCardJSON : YLCommonJSON() {
    var feed = Feed()

    override fun signature(): String = feed.updated.toString()

    class Feed : YLFeed<YLEntry>() {
        var link: List<YLLink> = emptyList()
        var errorMessage: String = ""
    }
}
