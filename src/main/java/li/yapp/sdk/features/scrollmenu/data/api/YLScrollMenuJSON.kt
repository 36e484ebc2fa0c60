/*
 * Gson response model whose feed holds scroll menu entries; its signature is the feed's updated
 * value as text.
 */
package li.yapp.sdk.features.scrollmenu.data.api

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed

class YLScrollMenuJSON : YLCommonJSON() {
    @JvmField
    var feed: YLFeed<Entry> = YLFeed()
    class Entry : YLEntry()

    override fun signature(): String {
        return feed.updated.toString()
    }
}
