/*
 * Routes one Rx value into the coupon detail view model, choosing the handling by the type fixed
 * at construction.
 */
package consumer

import app.billing.handlers.LogErrorConsumer
import io.reactivex.functions.Consumer
import li.yapp.sdk.R
import li.yapp.sdk.features.coupon.presentation.viewmodel.YLCouponDetailViewModel

/**
 * The coupon detail's results by type: 0 the use failed, 1 the load failed, 2 a second of the
 * countdown has passed.
 */
class CouponDetailConsumer(private val viewModel: YLCouponDetailViewModel, private val type: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (type) {
            0 -> {
                LogErrorConsumer.useCouponErrorLogger.accept(value)
                // Re-enabled so the user can retry the use after the failure.
                viewModel.useButtonEnabled = true
                viewModel.callback?.showUseErrorMessage()
            }
            1 -> {
                LogErrorConsumer.couponDetailErrorLogger.accept(value)
                viewModel.callback?.showErrorSnackbar()
            }
            else -> with(viewModel) {
                // Clamped at zero, so a tick after expiry never shows negative time.
                remainingSeconds = maxOf(remainingSeconds - 1, 0)
                // Example: 90000 seconds gives 1 day, so only the days string is shown.
                val days = remainingSeconds / (24 * 60 * 60)
                val app = getApplication<android.app.Application>()
                couponData.value?.countdownRemain?.value = if (days > 0) {
                    app.getString(R.string.coupon_detail_countdown_timer_days, days)
                } else {
                    // Example: 3725 seconds gives 0 days, so the hours format gets 1, 2 and 5.
                    app.getString(R.string.coupon_detail_countdown_timer_hours, remainingSeconds / (60 * 60) % 24, remainingSeconds / 60 % 60, remainingSeconds % 60)
                }
                // Stops the ticker once zero is reached; the last text shown is the zero time.
                if (remainingSeconds == 0) cancelCountdown()
            }
        }
    }
}
