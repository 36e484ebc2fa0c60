package li.yapp.sdk.usecase.activity

import app.mapper.ResponseMapper
import app.dispatch.MultiCallback
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import li.yapp.sdk.features.coupon.data.api.YLCouponMigrateRequest
import li.yapp.sdk.model.api.YLCouponService
import li.yapp.sdk.features.coupon.domain.YLCouponManager
import retrofit2.HttpException

/**
 * The main screen's background work on the coupon uses kept on the device: they are handed over to
 * the server, and the ones the server holds are then deleted here.
 */
@Suppress("UNCHECKED_CAST")
class YLMainUseCase @Inject internal constructor(private val couponManager: YLCouponManager, private val service: YLCouponService) {

    fun changeOverFavorite(): Completable = Completable.fromAction {
        val requests = ResponseMapper.COUPON_MIGRATE_MAPPER.apply(couponManager.database.relationOfYLCoupon().toList()) as List<YLCouponMigrateRequest>
        if (requests.isNotEmpty()) {
            (ResponseMapper.COUPON_COMPLETABLE.apply(service.migrateCoupons(requests).execute()) as Completable).blockingAwait()
        }
    }

    /** The ids of the coupons whose uses the server holds. */
    fun shareCouponData(): Observable<List<String>> = Observable.fromCallable {
        service.requestSharedCoupons().execute().let { it.body() ?: throw HttpException(it) }
    }.subscribeOn(Schedulers.io())

    fun deletesLocalCoupon(ids: List<String>): Completable = Observable.fromIterable(ids).flatMapCompletable { id ->
        Observable.fromCallable { couponManager.database.relationOfYLCoupon().couponIdEq(id).toList() }
            .map(MultiCallback(couponManager, id, 0))
            .ignoreElements()
    }
}
