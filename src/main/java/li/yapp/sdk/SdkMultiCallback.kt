package li.yapp.sdk

import io.reactivex.functions.Consumer
import li.yapp.sdk.features.coupon.presentation.viewmodel.YLCouponDetailViewModel
import li.yapp.sdk.features.coupon.presentation.viewmodel.YLCouponViewModel

/**
 * Favorite-save errors (app.dispatch.MultiCallback): kind 2 (detail view model, current flag, cell)
 * puts the switch back and says the save failed; kind 3 (list cell, current flag, view model) shows
 * the list's error snackbar.
 */
class SdkMultiCallback(private val first: Any?, private val second: Any?, private val third: Any?, private val kind: Int) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        if (kind == 2) {
            val callback = (first as YLCouponDetailViewModel).callback
            callback?.switchFavorite(second as Boolean)
            callback?.showFavoriteErrorMessage()
        } else {
            (third as YLCouponViewModel).callback?.showErrorSnackbar()
        }
    }
}
