/*
 * Gson model of the video feed response, kept from shrinking by @Keep, with a feed carrying typed
 * entries and an author.
 */
package li.yapp.sdk.features.video.data.api

import androidx.annotation.Keep
import li.yapp.sdk.model.gson.YLAuthor
import li.yapp.sdk.model.gson.YLCommonFeed
import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry

@Keep
internal open class YLVideoJSON : YLCommonJSON() {

    var feed: Feed = Feed()

    /**
     * The signature is the feed's updated value as text, so two responses with equal updated
     * values give the same signature.
     */
    override fun signature(): String {
        return feed.updated.toString()
    }

    @Keep
    internal class Feed : YLCommonFeed<Entry>() {
        var author: YLAuthor = YLAuthor()
    }

    @Keep
    internal class Entry : YLEntry()
}
