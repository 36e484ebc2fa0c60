package li.yapp.sdk.model.gson.fragmented

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLContributor
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed
import li.yapp.sdk.model.gson.YLLink

/**
 * The app's tab bar: one entry per screen, with its title, icon (content._src) and link.
 */
data class YLTabbarJSON(val feed: Feed = Feed()) : YLCommonJSON() {

    override fun signature(): String = feed.updated.toString()

    class Feed : YLFeed<Entry>() {
        var setting: Setting = Setting()
        var contributor: List<YLContributor> = emptyList()
        var link: List<YLLink> = emptyList()
    }

    class Setting {
        var deepLinkAllowList: List<String>? = null
    }

    class Entry : YLEntry()
}
