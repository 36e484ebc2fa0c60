/*
 * Applies a loaded result to a view model chosen by type, casting both value and target to the
 * types that branch expects, so a mismatched pair throws ClassCastException. Type 0 only shows the
 * given dialog. Type 1 updates a coupon detail model and may restart its per-second expiry timer
 * and countdown. Type 2 updates a coupon list, reusing the existing cells when the coupon ids
 * match, and any other type fills a bio layout model and wires known cells to it. When online is
 * false, every branch except type 0 first asks the callback to show a network warning.
 */
package app.callback

import android.app.AlertDialog
import android.view.View
import app.billing.handlers.LogErrorConsumer
import app.dispatch.MultiCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.features.coupon.domain.YLCoupon
import li.yapp.sdk.features.coupon.domain.YLCouponCell
import li.yapp.sdk.features.coupon.domain.YLCouponData
import li.yapp.sdk.features.coupon.domain.YLCouponDetailData
import li.yapp.sdk.features.coupon.presentation.viewmodel.YLCouponDetailViewModel
import li.yapp.sdk.features.coupon.presentation.viewmodel.YLCouponViewModel
import li.yapp.sdk.features.telretor.YLBioViewModel
import li.yapp.sdk.features.telretor.data.YLBioCarouselCell
import li.yapp.sdk.features.telretor.data.YLBioData
import li.yapp.sdk.features.telretor.data.YLBioDividedCell
import li.yapp.sdk.features.telretor.data.YLBioNormalCell
import li.yapp.sdk.features.telretor.data.YLBioSearchBarCell
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * [type] に応じて受け取った値を処理する
 * 0: エラーダイアログ表示、1: クーポン詳細、2: クーポン一覧、それ以外: フリーレイアウト
 */
class ViewModelDataConsumer(val online: Boolean, val target: Any, val type: Int) :
    Consumer<Any> {
    override fun accept(value: Any) {
        when (type) {
            0 -> {
                // The error itself is only cast; the dialog comes wholly from target.
                value as Throwable
                target as AlertDialog.Builder
                target.create().show()
            }
            1 -> {
                value as YLCouponDetailData
                target as YLCouponDetailViewModel
                if (!online)
                    target.callback?.showNetworkWarning()

                // Read before couponData is replaced, so the image check below compares against
                // the previous URL.
                val oldImageUrl = target.couponData.value?.imageUrl
                // Keeps the close visibility of the coupon already shown; with no previous coupon
                // it becomes null.
                target.couponData.value = value.couponData.apply {
                    this.closeVisibility.value = target.couponData.value?.closeVisibility?.value
                }
                target.informationCells.value = value.informationCells
                // Called before any new timer is stored in timerDisposable below.
                target.cancelExpirationTimer()

                val coupon = target.couponData.value?.coupon
                if (coupon?.type == YLCoupon.Type.REMAIN && coupon.remain > 0) {
                    // Shows the full value (milliseconds) at once, then one second less per tick
                    // (MultiCallback kind 3), finishing below zero.
                    val remainMillis = coupon.remain
                    target.updateExpirationText(remainMillis)
                    // Ticks come from Observable.interval on an io scheduler and are delivered on
                    // the main thread. The LongRef carries the remaining milliseconds from tick to
                    // tick, errors go to the coupon countdown logger, and completion and
                    // subscription use empty handlers.
                    target.timerDisposable =
                        Observable.interval(1L, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(MultiCallback(Ref.LongRef().apply { element = remainMillis }, target, 3),
                                LogErrorConsumer.couponExpirationCountdownLogger, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                }
                target.countdownCoupon = value.couponData.isCountdown
                target.countdownStarted = value.couponData.isCountdownStarted
                target.countdownSeconds = value.couponData.countdownTime
                target.expirationDate = value.couponData.expiration?.to?.date
                // The countdown starts only when the coupon is a countdown coupon, has already
                // started and has time left; otherwise remainingSeconds keeps its earlier value.
                if (target.countdownCoupon &&
                    target.countdownStarted &&
                    value.couponData.countdownRemainTime > 0
                ) {
                    target.remainingSeconds = value.couponData.countdownRemainTime
                    target.callback?.showCountdownCoupon()
                    target.startCountdown()
                }
                target.qrCoupon = value.couponData.isQrCoupon
                target.useButtonEnabled = value.couponData.useButtonEnabled
                // An empty or unchanged URL starts no download.
                if (value.couponData.imageVisibility == View.VISIBLE && value.couponData.imageUrl.isNotEmpty() && value.couponData.imageUrl != oldImageUrl) {
                    target.callback?.downloadImage(value.couponData.imageUrl)
                }
                target.callback?.switchFavorite(value.isFavorite)
                target.callback?.createViews()
                target.callback?.sendScreen(value.title, value.id)
            }
            2 -> {
                value as YLCouponData
                target as YLCouponViewModel
                if (!online)
                    target.callback?.showNetworkWarning()
                target.title = value.title
                if (value.cells.isEmpty())
                    target.emptyVisibility.value = View.VISIBLE
                else
                    target.emptyVisibility.value = View.GONE
                // Every existing cell stops its countdown first, and each branch below restarts
                // countdowns on the cells it keeps.
                target.cells.value?.forEach { it.stopCountdown() }
                // A null current list never equals the new size, so it is always replaced.
                // Example: old ids [1,2,3] with new [1,2,3] reuse the old cells, while new [1,3,2]
                // or [1,2] replace the whole list.
                if (target.cells.value?.size != value.cells.size ||
                    target.cells.value?.zip(value.cells)?.any { it.first.coupon.id != it.second.coupon.id } == true) {
                    value.cells.forEach {
                        it.callback = target
                        it.startCountdown(target.application)
                    }
                    target.cells.value = value.cells
                } else {
                    // The list object and its cells stay the same. Each new cell is passed to
                    // YLCouponCell.copyParam with the existing cell at its index, and then that
                    // existing cell restarts its countdown.
                    target.cells.value?.forEachIndexed { index, cell ->
                        YLCouponCell.copyParam(value.cells[index], cell)
                        cell.startCountdown(target.application)
                    }
                }
                target.callback?.sendScreen(value.title, value.id)
            }
            else -> {
                value as YLBioData
                target as YLBioViewModel
                if (!online)
                    target.callBack?.showNetworkWarning()
                target.forceReload = false
                target.title = value.title
                target.id = value.id
                // Uses the title and id just stored on target, so they equal the new data's.
                target.callBack?.sendScreen(target.title, target.id)
                for (cell in value.cells) {
                    // Only these four cell types get target as callback; other cells are stored
                    // unchanged.
                    when (cell) {
                        is YLBioNormalCell -> {
                            cell.callback = target
                        }
                        is YLBioDividedCell -> {
                            cell.callback = target
                        }
                        is YLBioSearchBarCell -> {
                            cell.callback = target
                        }
                        is YLBioCarouselCell -> {
                            cell.callback = target
                        }
                    }
                }
                target.cells.value = value.cells
                target.brightness.value = value.brightness
                // Called last, after cells and brightness are set.
                target.callBack?.hideLoadingDialog()
            }
        }
    }

}
