package li.yapp.sdk.features.coupon.data

import io.reactivex.Single
import javax.inject.Inject
import li.yapp.sdk.features.coupon.data.api.YLCouponDetailJSON
import li.yapp.sdk.features.coupon.domain.YLCoupon
import li.yapp.sdk.features.coupon.domain.YLCouponManager

class YLCouponDetailLocalDataSource @Inject constructor(val couponManager: YLCouponManager) {

    // app.dispatch.MultiCallback(feed, this, 4) is this subscribe once the merged callback classes compile
    fun coupon(feed: YLCouponDetailJSON.Feed): Single<YLCoupon> = Single.create { emitter ->
        couponManager.buildCoupon(feed, feed.updated ?: return@create emitter.onError(NullPointerException("feed.updated")))
        emitter.onSuccess(couponManager.getCoupon(feed.id))
    }
}
