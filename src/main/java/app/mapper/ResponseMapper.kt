/*
 * Converts one RxJava value into another, with the conversion picked by the mode fixed at
 * construction. The companion holds one shared instance per mode, so callers pass a ready instance
 * wherever an RxJava Function is expected. Each branch casts its input to the type it expects, so
 * an input of the wrong type throws ClassCastException. Outputs include parsed JSON models, id
 * sets, booleans, request lists, and Completable or Observable sources.
 */
package app.mapper

import completable.ResponseCompletableAction
import emitter.EmitterSource
import io.reactivex.functions.Function
import io.reactivex.internal.operators.completable.CompletableCreate
import io.reactivex.internal.operators.observable.ObservableCreate
import li.yapp.sdk.features.coupon.data.api.YLCouponMigrateRequest
import li.yapp.sdk.features.coupon.data.db.YLCoupon
import li.yapp.sdk.features.ebook.data.api.YLBookJSON
import li.yapp.sdk.features.ebook.domain.entity.YLBookSeriesCell
import li.yapp.sdk.features.ebook.domain.entity.YLBookSeriesData
import li.yapp.sdk.model.YLActivationCenter
import li.yapp.sdk.model.database.YLFavorite
import li.yapp.sdk.model.gson.fragmented.YLBigBangJSON
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.rx.Gsonizer
import okhttp3.Response

/**
 * mode の値ごとに異なる変換を行う Function
 */
internal class ResponseMapper(
    private val mode: Int
) : Function<Any?, Any?> {

    override fun apply(response: Any?): Any? {
        when (mode) {
            0 -> {
                return Gsonizer(YLTabbarJSON::class.java)
                    .apply(response as Response)
            }
            1 -> {
                // Wraps the retrofit response in a Completable driven by
                // ResponseCompletableAction; modes 1 and 2 differ only in the second argument
                // passed to it.
                return CompletableCreate(ResponseCompletableAction(response as retrofit2.Response<*>, 0))
            }
            2 -> {
                return CompletableCreate(ResponseCompletableAction(response as retrofit2.Response<*>, 1))
            }
            3 -> {
                val json = response as YLBookJSON
                // Each feed entry becomes one series cell with its title, image URL and link, in
                // feed order.
                val cells = json.feed.entry.map {
                    YLBookSeriesCell(it.title, it.contentImageUrl, it.urlYLLink)
                }
                return YLBookSeriesData(cells, json.feed.title, json.feed.id)
            }
            4 -> {
                // Collecting into a LinkedHashSet drops favorites whose entryId is null and
                // repeated ids, and keeps first-seen order; ids a, null, b, a give {a, b}.
                @Suppress("UNCHECKED_CAST")
                val entryIds = (response as List<YLFavorite>)
                    .mapNotNullTo(LinkedHashSet<String>()) { it.entryId }

                return entryIds
            }
            5 -> {
                // An empty list maps to false, and any element at all maps to true.
                return (response as List<*>).isNotEmpty()
            }
            6 -> {
                return YLActivationCenter.parseResponse(response as Response)
            }
            7 -> {
                val error = response as Throwable
                // Every Throwable maps to a newly built YLBigBangJSON, whatever kind of error it
                // is.
                return YLBigBangJSON("")
            }
            8 -> {
                // Builds an Observable whose subscribe logic comes from EmitterSource wrapping the
                // input.
                return ObservableCreate(EmitterSource(response))
            }
            else -> {
                // Mode 9 and any other unlisted mode land here.
                @Suppress("UNCHECKED_CAST")
                val coupons = response as List<YLCoupon>
                // Only coupons with a positive lastUsedDate yield a migrate request, so
                // lastUsedDate values 0 and 5 keep just the second; both dates go through
                // convertParamDate.
                return coupons.filter { 0L < it.lastUsedDate }.map {
                    YLCouponMigrateRequest(
                        it.couponId,
                        YLCouponMigrateRequest.convertParamDate(it.updatedDate),
                        YLCouponMigrateRequest.convertParamDate(it.lastUsedDate)
                    )
                }
            }
        }
    }

    /**
     * Each constant's number selects the matching when branch in apply.
     */
    companion object {

        @JvmField
        val TABBAR_PARSER = ResponseMapper(0)
        @JvmField
        val COUPON_DETAIL_COMPLETABLE = ResponseMapper(1)
        @JvmField
        val COUPON_COMPLETABLE = ResponseMapper(2)
        @JvmField
        val BOOK_SERIES_MAPPER = ResponseMapper(3)
        @JvmField
        val FAVORITE_IDS_MAPPER = ResponseMapper(4)
        @JvmField
        val HAS_FAVORITES_CHECK = ResponseMapper(5)
        @JvmField
        val ACTIVATION_MAPPER = ResponseMapper(6)
        @JvmField
        val BIG_BANG_ERROR_MAPPER = ResponseMapper(7)
        @JvmField
        val OBSERVABLE_CREATOR = ResponseMapper(8)
        @JvmField
        val COUPON_MIGRATE_MAPPER: ResponseMapper = ResponseMapper(9)

    }
}
