package li.yapp.sdk.viewmodel.activity

import app.billing.handlers.LogErrorConsumer
import app.callback.BranchConsumer
import android.annotation.SuppressLint

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import io.reactivex.schedulers.Schedulers

import io.reactivex.internal.functions.Functions

import li.yapp.sdk.usecase.activity.YLMainUseCase

/**
 * Both calls subscribe without keeping the Disposable, so the work is not cancelled when this
 * ViewModel is cleared.
 */
class YLMainViewModel(
    val mainUseCase: YLMainUseCase
):ViewModel() {

    companion object

    class Factory(private val mainUseCase: YLMainUseCase) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = YLMainViewModel(mainUseCase) as T
    }

    @SuppressLint("CheckResult")
    fun changeOverFavorite() {
        // Runs on the io scheduler; the result is ignored and only errors are logged.
        mainUseCase.changeOverFavorite()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { },
                LogErrorConsumer.changeOverFavoriteErrorLogger
            )
    }

    @SuppressLint("CheckResult")
    public fun shareCoupon() {
        // retry(5) resubscribes after up to five errors, so there are at most six attempts before
        // the error logger runs.
        mainUseCase.shareCouponData()
            .retry(5)
            .observeOn(Schedulers.io())
            .subscribe(
                BranchConsumer(this, 12),
                LogErrorConsumer.shareCouponErrorLogger
            )
    }
}
