/*
 * Gson model of a stamp-card response: the feed carries the entries plus optional header and
 * footer blocks, and the colour classes turn their hex strings into Android colour ints each time
 * they are read. Every class here has a no-argument constructor, so keys absent from the JSON keep
 * the defaults shown.
 */
package li.yapp.sdk.model.gson.fragmented

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import li.yapp.sdk.model.gson.YLAnalyticsEvent
import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLContent
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.model.gson.YLMargin

/**
 * A stamp card: a header (summary, title, links), a grid of stamp entries and a footer that opens
 * the scanner. Colours are "#RRGGBB" strings.
 */
class YLStampcardJSON : YLCommonJSON() {

    var feed: Feed = Feed()

    override fun signature(): String = feed.updated.toString()

    class Feed : YLFeed<Entry>() {
        var header: Header? = null
        var footer: Footer? = null
        var appearance: BodyAppearance = BodyAppearance()
    }

    class Header {
        var title: String = ""
        var summary: String = ""
        var link: List<YLLink> = ArrayList()
        var content: YLContent = YLContent()
        var appearance: Appearance = Appearance()
    }

    class Footer {
        var title: String = ""
        var appearance: Appearance = Appearance()
    }

    open class Colors {
        @SerializedName("background-color")
        var backgroundColor: String = "#FFFFFF"

        /**
         * The string is parsed again on every read; a malformed value such as "#12" makes
         * Color.parseColor throw IllegalArgumentException.
         */
        val backgroundColorAsAndroidColor: Int
            get() = Color.parseColor(backgroundColor)
    }

    class Appearance : Colors() {
        @SerializedName("text-color")
        var textColor: String = "#000000"

        @SerializedName("text-font-size")
        var textFontSize: Int = 14

        var padding: YLMargin = YLMargin()

        val textColorAsAndroidColor: Int
            get() = Color.parseColor(textColor)
    }

    class BodyAppearance : Colors() {
        var margin: YLMargin = YLMargin()

        @SerializedName("column-number")
        var columnNumber: Int = 3
    }

    /** A stamp slot: image.stamp is empty until the stamp is acquired. */
    class Entry : YLEntry() {
        var image: Image = Image()
        var analytics: YLAnalyticsEvent? = null
    }

    class Image {
        var stamp: Stamp = Stamp()
    }

    class Stamp {
        /**
         * The _type and _src keys follow the feeds' attribute naming and are mapped to plain names
         * here.
         */
        @SerializedName("_type")
        var type: String = ""

        @SerializedName("_src")
        var src: String = ""
    }
}
