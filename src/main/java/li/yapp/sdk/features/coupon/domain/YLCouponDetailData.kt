/*
 * Coupon detail screen data: the coupon cell, information cells, favourite state, title and feed
 * id.
 */
package li.yapp.sdk.features.coupon.domain

class YLCouponDetailData(
    val couponData: YLCouponDetailCell,
    val informationCells: List<YLCouponDetailInformationCell>,
    val isFavorite: Boolean,
    val title: String,
    val id: String,
)
