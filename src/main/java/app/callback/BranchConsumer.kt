/*
 * Routes one RxJava Consumer callback to one of a dozen unrelated UI, view-model and repository
 * actions, chosen by the branch integer given at construction. An instance always runs the same
 * branch. The target, and the emitted value when it is used, are cast to whatever type that branch
 * expects, so a mismatched pairing fails with a ClassCastException inside accept. Branches 0 to 11
 * are explicit, and every other value falls through to the coupon deletion path.
 */
package app.callback

import android.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.handlers.LogErrorConsumer
import app.dispatch.SuccessCallbacks
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.R
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.exception.YLException
import li.yapp.sdk.features.catalog.presentation.view.YLProductDetailVerticalFragment
import li.yapp.sdk.features.ecconnect.presentation.viewmodel.YLEcConnectListViewModel
import li.yapp.sdk.features.telretor.YLBioViewModel
import li.yapp.sdk.features.news.presentation.viewmodel.YLPrDetailViewModel
import li.yapp.sdk.features_y4c.auth.presentation.viewmodel.YLAuthViewModel
import li.yapp.sdk.interfaces.YLProgressDialogInterface
import li.yapp.sdk.model.YLNotifier
import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.fragmented.YLBigBangJSON
import li.yapp.sdk.model.gson.fragmented.YLNotifyNotificationJSON
import li.yapp.sdk.repository.activity.YLBigBangRepository
import li.yapp.sdk.rx.request.RequestObservable2
import li.yapp.sdk.rx.request.StateCacheResponse
import li.yapp.sdk.viewmodel.activity.YLMainViewModel

// branchの値で処理を切り替える共通Consumer
class BranchConsumer(val target: Any, val branch: Int): Consumer<Any?> {

    /**
     * Runs only the branch chosen at construction. Several branches ignore obj, so callers may
     * emit any value, including null, to them.
     */
    @Throws(Exception::class)
    override fun accept(obj: Any?) {
        when(branch) {
            0 -> {
                val alertDialog = target as AlertDialog.Builder
                alertDialog.create().show()
            }
            1 -> {
                val fragment = target as YLProductDetailVerticalFragment
                fragment.showReloadDataErrorSnackbar()
            }
            2 -> {
                val viewModel = target as YLEcConnectListViewModel
                // The emitted set replaces the view model's favourites. If product cells are
                // already loaded they are re-marked with it; if none exist yet, only the set is
                // stored.
                val favoriteSet = obj as Set<String>

                viewModel.favoriteSet = favoriteSet
                viewModel.productListCells.value?.let {
                    viewModel.mutableProductListCells.value = viewModel.applyFavoriteSet(it, favoriteSet)
                }
            }
            3 -> {
                val viewModel = target as YLBioViewModel
                val error = obj as Throwable

                val app = viewModel.getApplication<YLApplication>()
                // Only a YLException in a preview app shows the exception's own message, falling
                // back to no_data_found when that message is null. In non-preview apps, and for
                // any other error, the text is always no_data_found.
                val errorMessage = when(error) {
                    is YLException -> {
                        if(app.isPreview()) error.getMessage(app) ?: app.getString(R.string.no_data_found)
                        else app.getString(R.string.no_data_found)
                    }
                    else -> {
                        app.getString(R.string.no_data_found)
                    }
                }
                // The snackbar is shown before the loading dialog is hidden, and both calls are
                // skipped when no callback is attached.
                viewModel.callBack?.showErrorSnackbar(errorMessage)
                viewModel.callBack?.hideLoadingDialog()
            }
            4 -> {
                val recyclerView = target as RecyclerView

                val lm = recyclerView.layoutManager
                if(lm is LinearLayoutManager) {
                    lm.findViewByPosition(lm.findFirstVisibleItemPosition())?.let {
                        // Scrolls right by the current scrollX plus the first visible child's
                        // width. For example, scrollX 0 and a 320-pixel child give a 320-pixel
                        // scroll. Other layout managers, or no visible child, do nothing.
                        val x = recyclerView.scrollX + it.width
                        recyclerView.smoothScrollBy(x, 0)
                    }
                }
            }
            5 -> {
                val viewModel = target as YLPrDetailViewModel
                viewModel.callback?.showReloadDataError()
            }
            6 -> {
                val viewModel = target as YLAuthViewModel
                // A lock, a submission in progress, or a non-empty email or password keeps the
                // background blurred and ends here.
                if(viewModel.isInputLocked || viewModel.isSubmitting
                    || !viewModel.emailLiveData.value.isNullOrEmpty()
                    || !viewModel.passwordLiveData.value.isNullOrEmpty()) {
                    viewModel.backgroundCallback?.startBlur()
                    return
                }
                // Reaching this point means neither flag is set and both fields are empty, so the
                // blur is removed.
                if(!viewModel.isInputLocked && !viewModel.isSubmitting) {
                    if(viewModel.emailLiveData.value.isNullOrEmpty() && viewModel.passwordLiveData.value.isNullOrEmpty()) {
                        viewModel.backgroundCallback?.stopBlur()
                    }
                }
            }
            7 -> {
                val function = target as (YLNotifyNotificationJSON) -> Unit
                YLNotifier.showNotification(function, obj as YLNotifyNotificationJSON)
            }
            8 -> {
                val repository = target as YLBigBangRepository

                (obj as YLBigBangJSON?)?.let {
                    // A null BigBang response saves nothing. Otherwise its device id is persisted
                    // and the outcome goes to the shared success and error consumers.
                    repository.localDataSource
                        .saveApplicationDeviceId(it)
                        .subscribe(SuccessCallbacks.onSuccess, LogErrorConsumer.bigBangDeviceIdErrorLogger)
                }
            }
            9 -> {
                val callback = target as YLProgressDialogInterface
                callback.showProgressDialog()
            }
            10 -> {
                val observable = target as RequestObservable2
                val json = obj as YLCommonJSON?
                // キャッシュと署名が一致しなければ更新ありとする
                val hasUpdate = observable.cachedJson?.let { json?.signature() != it.signature() } ?: true
                observable.cachedJson = json
                observable.consumer?.accept(StateCacheResponse(json!!, false, hasUpdate))
            }
            11 -> {
                val result = target as (Boolean, Throwable) -> Unit
                result(false, obj as Throwable)
            }
            else -> {
                // Any branch value outside 0 to 11 lands here. An empty id list skips the
                // deletion; otherwise the deletion is subscribed on the io scheduler.
                val viewModel = target as YLMainViewModel
                val idList = obj as List<String>

                if(idList.isNotEmpty()) {
                    viewModel.mainUseCase.deletesLocalCoupon(idList)
                        .subscribeOn(Schedulers.io())
                        .subscribe()
                }
            }
        }
    }

}
