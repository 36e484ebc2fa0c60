/*
 * Response model for photo contents: a feed of Entry items, with @Keep protecting the classes from
 * shrinking.
 */
package li.yapp.sdk.features.photo.data.api

import androidx.annotation.Keep
import li.yapp.sdk.model.gson.YLCommonFeed
import li.yapp.sdk.model.gson.YLEntry

@Keep
internal class YLPhotoJSON {
    var feed: Feed = Feed()
    @Keep
    class Feed : YLCommonFeed<Entry>()
    @Keep
    class Entry : YLEntry()
}
