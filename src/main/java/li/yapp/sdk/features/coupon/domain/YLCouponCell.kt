/*
 * Holds the title and expiration text of a coupon row as LiveData for the list to observe.
 * startCountdown only acts on REMAIN coupons: it rewrites the expiration text once a second from
 * the coupon's time left and stops by itself at zero. stopCountdown is for when the row leaves the
 * screen, and copyParam carries the current texts over to a new cell.
 */
package li.yapp.sdk.features.coupon.domain

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.billing.handlers.LogErrorConsumer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import li.yapp.sdk.R
import li.yapp.sdk.features.coupon.presentation.viewmodel.YLCouponViewModel

/**
 * A coupon in the list: its title, link and expiration text. A REMAIN coupon counts its time left
 * down once a second while the list shows it.
 */
class YLCouponCell(val coupon: YLCoupon, title: String, val href: String, expiration: String) {
    val title = MutableLiveData<String?>(title)
    val expiration = MutableLiveData(expiration)
    /**
     * The list's view model, set from outside.
     */
    var callback: YLCouponViewModel? = null
    /**
     * The running countdown; null until one starts.
     */
    private var countdown: Disposable? = null

    fun startCountdown(application: Application) {
        if (coupon.type != YLCoupon.Type.REMAIN) return
        // Stopping first keeps a repeated start from running two timers.
        stopCountdown()
        // An initial delay of 0 draws the text at once, then every second on the main thread.
        countdown = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe({
            // A past expiration counts as 0. remain 90,061,000 ms is 90,061 s, so days 1, hours 25
            // % 24 = 1, minutes 1501 % 60 = 1, seconds 1, in the day format.
            val seconds = maxOf(coupon.remain, 0) / 1000
            val days = seconds / 86_400
            // Under a day the hours format is used: 3,725 s shows as 1 h 2 min 5 s.
            expiration.value = if (days > 0) application.getString(R.string.coupon_detail_remain_day, days, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60)
                else application.getString(R.string.coupon_remain_hours, seconds / 3600, seconds / 60 % 60, seconds % 60)
            // At zero the last text is already set, then the ticks stop.
            if (seconds == 0L) stopCountdown()
        }, LogErrorConsumer.couponExpirationErrorLogger)
    }

    fun stopCountdown() {
        // Does nothing when no countdown was started.
        countdown?.dispose()
    }

    companion object {
        /**
         * Copies only the two texts, not the countdown or the callback.
         */
        fun copyParam(from: YLCouponCell, to: YLCouponCell) {
            to.title.value = from.title.value
            to.expiration.value = from.expiration.value
        }
    }
}
