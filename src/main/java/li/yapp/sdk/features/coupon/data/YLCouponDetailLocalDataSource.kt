/*
 * Yields a coupon detail feed as a Single<YLCoupon>; the Single's source is a MultiCallback made
 * from the feed and this data source, which holds the coupon manager.
 */
package li.yapp.sdk.features.coupon.data

import app.dispatch.MultiCallback
import io.reactivex.Single
import javax.inject.Inject
import li.yapp.sdk.features.coupon.data.api.YLCouponDetailJSON
import li.yapp.sdk.features.coupon.domain.YLCoupon
import li.yapp.sdk.features.coupon.domain.YLCouponManager

class YLCouponDetailLocalDataSource @Inject constructor(val couponManager: YLCouponManager) {

    /**
     * The cast to Single<YLCoupon> is unchecked, so it holds only as long as the source emits
     * YLCoupon values.
     */
    @Suppress("UNCHECKED_CAST")
    fun coupon(feed: YLCouponDetailJSON.Feed): Single<YLCoupon> = Single.create(MultiCallback(feed, this, 4)) as Single<YLCoupon>
}
