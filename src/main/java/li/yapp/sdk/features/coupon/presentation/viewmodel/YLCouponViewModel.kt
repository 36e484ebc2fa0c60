/*
 * Keeps the coupon list's data and loads it. reloadData drops any running request and fetches on
 * the IO scheduler. It then hands the result, together with the online state read before the
 * request, to ViewModelDataConsumer, and failures reach the callback's error snackbar. The
 * callback is set by the fragment and may be null.
 */
package li.yapp.sdk.features.coupon.presentation.viewmodel

import app.callback.ViewModelDataConsumer
import android.app.Application
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.features.coupon.domain.YLCouponCell
import li.yapp.sdk.features.coupon.domain.YLCouponData
import li.yapp.sdk.features.coupon.domain.usecase.YLCouponUseCase
import li.yapp.sdk.util.YLNetworkUtil

/** The coupon list screen. */
class YLCouponViewModel(val application: Application, private val couponUseCase: YLCouponUseCase) : ViewModel() {

    interface Callback {
        fun showNetworkWarning()
        fun showErrorSnackbar()
        fun sendScreen(title: String, id: String)
        fun sendFavoriteEvent(couponId: String, couponTitle: String)
    }

    var callback: Callback? = null
    var requestUrl: String? = null
    var title = ""
    val emptyVisibility = MutableLiveData<Int>()
    val cells = MutableLiveData<List<YLCouponCell>>()
    private var disposable: Disposable? = null

    fun reloadData() {
        // Without a request url nothing is loaded.
        val url = requestUrl ?: return
        val isOnline = YLNetworkUtil.isOnline(application)
        // Disposing first means only the latest request can deliver.
        disposable?.dispose()
        disposable = couponUseCase.reloadData(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ViewModelDataConsumer(isOnline, this, 2), { callback?.showErrorSnackbar() })
    }

    /**
     * Stops every loaded cell's countdown as well as the request.
     */
    override fun onCleared() {
        disposable?.dispose()
        cells.value?.forEach { it.stopCountdown() }
    }

    /**
     * Ignores modelClass and only ever builds this view model.
     */
    class Factory(private val application: Application, private val couponUseCase: YLCouponUseCase) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = YLCouponViewModel(application, couponUseCase) as T
    }
}
