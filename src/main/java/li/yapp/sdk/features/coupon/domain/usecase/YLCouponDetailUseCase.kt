/*
 * Turns a coupon detail feed into what the detail screen shows. reloadData fetches the feed on the
 * subscribing thread and fails with an HttpException when the response has no body. It then
 * resolves the feed's YLCoupon through the local data source and, on the main thread, builds a
 * YLCouponDetailData whose cell already has every live data set. Whether a countdown is running,
 * and how much of it is left, depends on the coupon's lastUsedDate.
 */
package li.yapp.sdk.features.coupon.domain.usecase

import android.app.Application
import android.view.View
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject
import li.yapp.sdk.R
import li.yapp.sdk.features.coupon.data.YLCouponDetailLocalDataSource
import li.yapp.sdk.features.coupon.data.api.YLCouponDetailJSON
import li.yapp.sdk.features.coupon.domain.YLCoupon
import li.yapp.sdk.features.coupon.domain.YLCouponDetailCell
import li.yapp.sdk.features.coupon.domain.YLCouponDetailData
import li.yapp.sdk.features.coupon.domain.YLCouponDetailInformationCell
import li.yapp.sdk.model.api.YLCouponService
import retrofit2.HttpException

class YLCouponDetailUseCase @Inject internal constructor(
    private val application: Application,
    private val service: YLCouponService,
    private val localDataSource: YLCouponDetailLocalDataSource,
) {

    /**
     * Nothing runs until the Single is subscribed; the HTTP call then blocks the subscribing
     * thread, so the caller picks that thread with subscribeOn.
     */
    fun reloadData(url: String): Single<YLCouponDetailData> = Single
        .fromCallable { service.requestCouponDetail(url).execute().let { it.body() ?: throw HttpException(it) } }
        .flatMap { json -> localDataSource.coupon(json.feed).map { json.feed to it } }
        // the cell's live data are set on the main thread
        .observeOn(AndroidSchedulers.mainThread())
        .map { (feed, coupon) -> makeData(feed, coupon) }

    /**
     * Deferred: the manager's server call and the local record of the use run only when the
     * Completable is subscribed, and the record is inserted only after the server call and its
     * check return without throwing.
     */
    fun useCoupon(id: String): Completable = localDataSource.couponManager.useCoupon(id)

    /** The countdown starts now: it is shown in place of the use button. */
    fun useCountdownCoupon(cell: YLCouponDetailCell) {
        // The fields are set before the live data, so anything reacting to the visibility change
        // already reads the restarted countdown at its full length.
        cell.isCountdownStarted = true
        cell.countdownRemainTime = cell.countdownTime
        cell.countdownContainerVisibility.value = View.VISIBLE
        cell.useButtonVisibility.value = View.GONE
    }

    /**
     * Runs on the main thread because it sets the cell's live data; see reloadData.
     */
    private fun makeData(feed: YLCouponDetailJSON.Feed, coupon: YLCoupon): YLCouponDetailData {
        val json = feed.coupon
        // Read once, so every time comparison below uses the same instant.
        val now = System.currentTimeMillis()
        val lastUsed = coupon.lastUsedDate?.time
        // A started countdown runs its length from the use, or (-1) until the expiration.
        val countdownStarted = json.countdown != 0 && lastUsed != null
        // A countdown that has not started yields 0; with countdown -1, an expiration 90 000 ms
        // away leaves 90 seconds.
        val remainSeconds = when {
            !countdownStarted -> 0
            // lastUsed is non-null here because countdownStarted requires it; for example,
            // countdown 300 with a use 120 s ago leaves 300 - 120 = 180, and the value goes
            // negative once the length has passed.
            json.countdown > 0 -> json.countdown - ((now - lastUsed!!) / 1000).toInt()
            else -> ((coupon.expirationTime - now) / 1000).toInt()
        }
        // An expirationTime of 0 or less gives no expiration; otherwise the time is wrapped as the
        // term's date.
        val expiration = coupon.expirationTime.takeIf { it > 0 }?.let { YLCouponDetailCell.Expiration(YLCouponDetailCell.Expiration.Term(Date(it))) }
        // Usable means not used and either no expiration or one still ahead: an expiration at now
        // + 1000 ms is usable, one at now - 1000 ms is not. This one value both enables the button
        // and sets its visibility.
        val usable = !coupon.used && (expiration == null || coupon.expirationTime > now)
        val cell = YLCouponDetailCell(
            coupon = coupon,
            image = json.image,
            imageVisibility = if (json.image.isEmpty()) View.GONE else View.VISIBLE,
            imageTitle = "",
            imageTitleVisibility = View.GONE,
            title = feed.title,
            titleVisibility = View.VISIBLE,
            favoriteVisibility = View.VISIBLE,
            designConfig = YLCouponDetailCell.DesignConfig(0, 0, 0),
            couponCode = json.code,
            webLinks = feed.link.map { YLCouponDetailCell.WebLink(it._href, it._type ?: "", it._title ?: "") },
            expiration = expiration,
            isQrCoupon = json.qr,
            useButtonEnabled = usable,
            isCountdown = json.countdown != 0,
            isCountdownStarted = countdownStarted,
            countdownTime = json.countdown,
            countdownRemainTime = remainSeconds,
        ).apply {
            // When expiration is present, its term and the term's date were both built non-null
            // above, which the !! in the date text relies on.
            expirationContainerVisibility.value = if (expiration == null) View.GONE else View.VISIBLE
            // a REMAIN coupon's text comes from its timer
            expirationDate.value = if (expiration == null || coupon.type == YLCoupon.Type.REMAIN) "" else
                SimpleDateFormat(application.getString(R.string.coupon_expiration_date_format)).format(expiration.to!!.date!!)
            // Shown only for a used coupon that has a recorded use time; any other coupon gets an
            // empty text.
            usedDate.value = if (coupon.used && lastUsed != null) SimpleDateFormat(application.getString(R.string.coupon_used_date_format)).format(lastUsed) else ""
            // An unusable coupon hides the use button rather than only disabling it.
            useButtonVisibility.value = if (usable) View.VISIBLE else View.GONE
            // Starts empty; nothing in this method formats the remaining seconds.
            countdownRemain.value = ""
            countdownContainerVisibility.value = if (countdownStarted) View.VISIBLE else View.GONE
        }
        // Each feed entry becomes one information cell from its title and summary, in feed order.
        val information = feed.entry.map { YLCouponDetailInformationCell(it.title, it.summary) }
        // The favourite state is taken from the coupon JSON, not from YLCoupon.
        return YLCouponDetailData(cell, information, json.favorite, feed.title, feed.id)
    }
}
