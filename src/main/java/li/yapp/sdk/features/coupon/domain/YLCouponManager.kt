package li.yapp.sdk.features.coupon.domain

import app.mapper.ResponseMapper
import io.reactivex.Completable
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import li.yapp.sdk.features.coupon.data.api.YLCouponDetailJSON
import li.yapp.sdk.features.coupon.data.api.YLCouponMigrateRequest
import li.yapp.sdk.model.api.YLCouponService
import li.yapp.sdk.model.database.OrmaDatabase
import retrofit2.Response
import li.yapp.sdk.features.coupon.data.db.YLCoupon as YLCouponRecord

/**
 * Keeps the coupons built from their feeds, saves favourites and uses on the server, and keeps on
 * the device (the YLCoupon table) when each coupon was last used, for the countdown and for handing
 * the uses over to the server.
 */
@Singleton
class YLCouponManager @Inject internal constructor(val database: OrmaDatabase, private val service: YLCouponService) {

    private val coupons = mutableMapOf<String, YLCoupon>()
    private val updatedDates = mutableMapOf<String, Long>()

    fun buildCoupon(feed: YLCouponDetailJSON.Feed, updated: Any) {
        val coupon = feed.coupon
        val updatedDate = YLCouponMigrateRequest.parseParamDate(updated.toString())
        updatedDates[feed.id] = updatedDate
        coupons[feed.id] = YLCoupon(
            couponManager = this,
            id = feed.id,
            favorite = coupon.favorite,
            expirationTime = coupon.expiration?.let { YLCouponMigrateRequest.parseParamDate(it) } ?: 0,
            permalink = coupon.permalink,
            isUsed = coupon.used,
            type = if (coupon.remain) YLCoupon.Type.REMAIN else YLCoupon.Type.DATE,
        ).apply { lastUsedDate = lastUsedDate(feed.id)?.let { Date(it) } }
    }

    fun getCoupon(id: String): YLCoupon = coupons.getValue(id)

    /** When the coupon was last used on this device, for the feed version it was used on. */
    fun lastUsedDate(id: String): Long? = database.relationOfYLCoupon().couponIdEq(id).toList()
        .lastOrNull { it.updatedDate == updatedDates[id] && it.lastUsedDate > 0 }?.lastUsedDate

    fun saveFavorite(id: String, favorite: Boolean): Completable =
        Completable.fromAction { service.saveCouponFavorite(id, favorite).execute().check() }

    fun useCoupon(id: String): Completable = Completable.fromAction {
        service.useCoupon(id).execute().check()
        database.relationOfYLCoupon().inserter().execute(YLCouponRecord(id, updatedDates[id] ?: 0, System.currentTimeMillis()))
    }

    private fun Response<*>.check() = (ResponseMapper.COUPON_DETAIL_COMPLETABLE.apply(this) as Completable).blockingAwait()
}
