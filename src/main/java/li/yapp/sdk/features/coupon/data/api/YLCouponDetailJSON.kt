package li.yapp.sdk.features.coupon.data.api

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed
import li.yapp.sdk.model.gson.YLLink

/**
 * A coupon's detail document: the coupon, its information entries (title, summary) and its web
 * links. Dates are ISO 8601; countdown is the countdown length in seconds (0: none, -1: until the
 * expiration).
 */
class YLCouponDetailJSON(val feed: Feed = Feed()) : YLCommonJSON() {

    override fun signature(): String = feed.updated.toString()

    class Feed : YLFeed<YLEntry>() {
        var coupon = Coupon()
        var link: List<YLLink> = emptyList()
    }

    class Coupon {
        var image = ""
        var code: String? = null
        var favorite = false
        var used = false
        var expiration: String? = null
        var remain = false
        var permalink = 0
        var qr = false
        var countdown = 0
    }
}
