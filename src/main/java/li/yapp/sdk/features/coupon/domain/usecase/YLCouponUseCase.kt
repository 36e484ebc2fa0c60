/*
 * Loads the coupon list. The list feed is fetched on the subscribing thread, and a response
 * without a body fails with an HttpException. Then, on the main thread, each entry becomes a
 * YLCoupon tied to the coupon manager and a cell holding its title, first link and expiration
 * text.
 */
package li.yapp.sdk.features.coupon.domain.usecase

import android.app.Application
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import javax.inject.Inject
import li.yapp.sdk.R
import li.yapp.sdk.features.coupon.data.api.YLCouponMigrateRequest
import li.yapp.sdk.features.coupon.domain.YLCoupon
import li.yapp.sdk.features.coupon.domain.YLCouponCell
import li.yapp.sdk.features.coupon.domain.YLCouponData
import li.yapp.sdk.features.coupon.domain.YLCouponManager
import li.yapp.sdk.model.api.YLCouponService
import retrofit2.HttpException

/** The coupon list. */
class YLCouponUseCase @Inject internal constructor(
    private val application: Application,
    private val service: YLCouponService,
    private val couponManager: YLCouponManager,
) {

    fun reloadData(url: String): Single<YLCouponData> = Single
        .fromCallable { service.requestCouponList(url).execute().let { it.body() ?: throw HttpException(it) } }
        // the cells' live data are made on the main thread
        .observeOn(AndroidSchedulers.mainThread())
        .map { json ->
            val cells = json.feed.entry.map { entry ->
                val expiration = entry.coupon.expiration?.let { YLCouponMigrateRequest.parseParamDate(it) } ?: 0
                // A missing expiration becomes 0; the arguments are positional: id, favourite,
                // expiration, permalink, used, type.
                val coupon = YLCoupon(couponManager, entry.id, entry.coupon.favorite, expiration, entry.coupon.permalink, entry.coupon.used,
                    if (entry.coupon.remain) YLCoupon.Type.REMAIN else YLCoupon.Type.DATE)
                // Only a DATE coupon with an expiration gets a formatted date; REMAIN coupons and
                // those without an expiration get an empty text.
                val text = if (expiration > 0 && coupon.type == YLCoupon.Type.DATE)
                    SimpleDateFormat(application.getString(R.string.coupon_expiration_date_format)).format(expiration) else ""
                // An entry with no links gets an empty href.
                YLCouponCell(coupon, entry.title, entry.link.firstOrNull()?._href ?: "", text)
            }
            YLCouponData(json.feed.title, json.feed.id, cells)
        }
}
