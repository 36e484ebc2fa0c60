package li.yapp.sdk.features.coupon.presentation.viewmodel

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
        val url = requestUrl ?: return
        val isOnline = YLNetworkUtil.isOnline(application)
        disposable?.dispose()
        disposable = couponUseCase.reloadData(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // app.callback.ViewModelDataConsumer(isOnline, this, 2) once the merged callback classes compile
            .subscribe({ onDataLoaded(isOnline, it) }, { callback?.showErrorSnackbar() })
    }

    // The work of app.callback.ViewModelDataConsumer(online, this, 2) until the merged callback classes compile.
    private fun onDataLoaded(online: Boolean, value: YLCouponData) {
        if (!online) callback?.showNetworkWarning()
        title = value.title
        emptyVisibility.value = if (value.cells.isEmpty()) View.VISIBLE else View.GONE
        cells.value?.forEach { it.stopCountdown() }
        val old = cells.value
        if (old?.size != value.cells.size || old.zip(value.cells).any { it.first.coupon.id != it.second.coupon.id }) {
            value.cells.forEach { it.callback = this; it.startCountdown(application) }
            cells.value = value.cells
        } else {
            old.forEachIndexed { index, cell -> YLCouponCell.copyParam(value.cells[index], cell); cell.startCountdown(application) }
        }
        callback?.sendScreen(value.title, value.id)
    }

    override fun onCleared() {
        disposable?.dispose()
        cells.value?.forEach { it.stopCountdown() }
    }

    class Factory(private val application: Application, private val couponUseCase: YLCouponUseCase) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = YLCouponViewModel(application, couponUseCase) as T
    }
}
