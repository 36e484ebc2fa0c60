package li.yapp.sdk.features.coupon.data.db

/** A coupon kept on the device (dates in milliseconds, 0 when never used); a table of the app's Orma database. */
data class YLCoupon(val couponId: String, val updatedDate: Long, val lastUsedDate: Long) {
    var id: Long = 0
}
