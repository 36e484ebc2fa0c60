package li.yapp.sdk.model.gson.fragmented

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed

/** The notices the app shows on start: one entry per notice. */
class YLNotifyNotificationJSON : YLCommonJSON() {

    var feed: YLFeed<YLEntry> = YLFeed()

    override fun signature(): String = feed.updated.toString()
}
