package li.yapp.sdk.model.gson.fragmented

import li.yapp.sdk.model.gson.YLAnalyticsEvent
import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLFeed
import li.yapp.sdk.model.gson.YLLink

/** The check-in answer: the shops near the sent location, each with where a check-in leads. */
class YLGPSCheckinJSON : YLCommonJSON() {

    val feed: Feed? = null

    override fun signature(): String = feed?.updated.toString()

    class Feed : YLFeed<Entry>()

    class Entry {
        val title: String? = null
        val transition: YLLink? = null
        val analytics: YLAnalyticsEvent? = null
    }
}
