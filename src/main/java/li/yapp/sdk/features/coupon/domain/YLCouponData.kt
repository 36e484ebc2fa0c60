/*
 * Holds a coupon list's title, feed id and its ordered cells.
 */
package li.yapp.sdk.features.coupon.domain

class YLCouponData(val title: String, val id: String, val cells: List<YLCouponCell>)
