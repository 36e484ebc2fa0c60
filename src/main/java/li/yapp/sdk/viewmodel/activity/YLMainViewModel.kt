/*
 * Starts two use-case streams and ignores their values, sending errors to LogErrorConsumer
 * loggers. changeOverFavorite subscribes on the io scheduler, while shareCoupon adds no
 * subscribeOn and moves only delivery to BranchConsumer onto io.
 */
package li.yapp.sdk.viewmodel.activity

import app.billing.handlers.LogErrorConsumer
import app.callback.BranchConsumer
import android.annotation.SuppressLint

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import io.reactivex.internal.functions.Functions

import li.yapp.sdk.usecase.activity.YLMainUseCase

/**
 * changeOverFavorite subscribes without keeping the Disposable, so its work is not cancelled when
 * this ViewModel is cleared; shareCoupon's is disposed then.
 */
class YLMainViewModel(
    val mainUseCase: YLMainUseCase
):ViewModel() {

    private val disposables = CompositeDisposable()

    class Factory(private val mainUseCase: YLMainUseCase) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = YLMainViewModel(mainUseCase) as T
    }

    @SuppressLint("CheckResult")
    fun changeOverFavorite() {
        mainUseCase.changeOverFavorite()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { },
                LogErrorConsumer.changeOverFavoriteErrorLogger
            )
    }

    public fun shareCoupon() {
        // retry(5) resubscribes after each error up to five times, so shareCouponErrorLogger sees
        // only a sixth consecutive failure.
        disposables.add(mainUseCase.shareCouponData()
            .retry(5)
            .observeOn(Schedulers.io())
            .subscribe(
                BranchConsumer(this, 12),
                LogErrorConsumer.shareCouponErrorLogger
            ))
    }

    override fun onCleared() {
        // clear() disposes the held subscription but leaves the container usable, unlike
        // dispose().
        disposables.clear()
    }
}
