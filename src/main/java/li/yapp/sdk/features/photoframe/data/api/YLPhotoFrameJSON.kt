package li.yapp.sdk.features.photoframe.data.api

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed

// A photo frame: the first entry's content image is the frame laid over the camera picture.
class YLPhotoFrameJSON : YLCommonJSON() {
    var feed = YLFeed<YLEntry>()

    override fun signature(): String = feed.updated.toString()
}
