package li.yapp.sdk.features.coupon.domain

/** One titled text below the coupon (terms, shops, notes). */
class YLCouponDetailInformationCell(val title: String, val text: String)
