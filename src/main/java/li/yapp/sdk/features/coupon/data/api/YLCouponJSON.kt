package li.yapp.sdk.features.coupon.data.api

import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed

/** The coupon list: one entry per coupon, linking to its detail document. */
class YLCouponJSON(val feed: YLFeed<Entry> = YLFeed()) : YLCommonJSON() {

    override fun signature(): String = feed.updated.toString()

    class Entry : YLEntry() {
        var coupon = YLCouponDetailJSON.Coupon()
    }
}
