package li.yapp.sdk.model.gson.fragmented

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed

/**
 * The app's tab bar: one entry per screen, with its title, icon (content._src) and link.
 */
data class YLTabbarJSON(val feed: Feed = Feed()) : YLCommonJSON() {

    override fun signature(): String = feed.updated.toString()

    class Feed : YLFeed<Entry>() {
        var setting: Setting = Setting()
    }

    class Setting {
        var deepLinkAllowList: List<String>? = null
    }

    class Entry : YLEntry()
}
