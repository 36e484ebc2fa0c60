package li.yapp.sdk.features.coupon.domain

import io.reactivex.Completable
import io.reactivex.Single
import java.util.Date

/**
 * A coupon as the screens show it. expirationTime is when it expires (ms since the epoch, 0 when it
 * never does); a REMAIN coupon shows the time left until then. The favourite flag is saved through
 * the coupon manager.
 */
class YLCoupon(
    private val couponManager: YLCouponManager,
    val id: String,
    private var favorite: Boolean,
    val expirationTime: Long,
    val permalink: Int,
    isUsed: Boolean,
    val type: Type = Type.DATE,
) {
    enum class Type { DATE, REMAIN }

    var used = isUsed
    var lastUsedDate: Date? = null

    /** Milliseconds left until the expiration. */
    val remain: Long
        get() = expirationTime - System.currentTimeMillis()

    fun isFavorite(): Single<Boolean> = Single.fromCallable { favorite }

    fun setFavorite(favorite: Boolean): Completable =
        couponManager.saveFavorite(id, favorite).doOnComplete { this.favorite = favorite }
}
