package li.yapp.sdk.features.shop.data.api

import androidx.annotation.Keep
import li.yapp.sdk.model.gson.YLCommonFeed
import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry

// A shop list: each entry a shop, with its section (area), position and images (image links).
@Keep
class YLShopJSON : YLCommonJSON() {
    var feed: Feed = Feed()

    // The date set in feed#updated tells whether the list changed.
    override fun signature(): String = feed.updated.toString()

    @Keep
    class Feed : YLCommonFeed<Entry>()

    @Keep
    class Entry : YLEntry() {
        var section = ""
        var latitude = 0.0
        var longitude = 0.0
        var analyticsEvent: AnalyticsEvent? = null
    }

    @Keep
    class AnalyticsEvent {
        var category: String? = null
        var label: String? = null
    }
}
