/*
 * Holds the Bio screen's cell list and brightness as LiveData, and loads the layout through
 * YLBioUseCase on an io thread with results delivered on the main thread. Cell callbacks such as
 * redirects, keyboard hiding and history clicks go to the CallBack the screen sets. Between
 * onResume and onPause, two coroutine scopes listen for saved-favorites and advance-coupon events
 * and reload on each one. tabbarLink must be set before reloadData, or nothing loads.
 */
package li.yapp.sdk.features.telretor

import android.app.Application
import android.net.Uri
import android.view.View
import app.callback.BranchConsumer
import app.callback.ViewModelDataConsumer
import app.viewmodel.ViewModelAction

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import li.yapp.sdk.event.EventSingleton
import li.yapp.sdk.features.telretor.data.YLBioCarouselCell
import li.yapp.sdk.features.telretor.data.YLBioCell
import li.yapp.sdk.features.telretor.data.YLBioData
import li.yapp.sdk.features.telretor.data.YLBioDividedCell
import li.yapp.sdk.features.telretor.data.YLBioNormalCell
import li.yapp.sdk.features.telretor.data.YLBioSearchBarCell
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.util.YLNetworkUtil

// このViewModelはYLBioUseCaseから値を取得し、画面に渡す値を保持します。
class YLBioViewModel(
    application: Application,
    private val useCase: YLBioUseCase
) : AndroidViewModel(application),
    YLBioNormalCell.YLBioNormalViewModelCallback,
    YLBioDividedCell.YLBioDividedViewModelCallback,
    YLBioSearchBarCell.YLBioSearchBarViewModelCallback,
    YLBioCarouselCell.YLBioCarouselViewModelCallback {
    /**
     * Implemented by the screen and reached only through the nullable callBack, so events are
     * dropped while none is set.
     */
    interface CallBack {
        fun sendScreen(title: String, id: String)
        fun showErrorSnackbar(messageBody: String)
        fun showLoadingDialog()
        fun hideLoadingDialog()
        fun showNetworkWarning()
        fun redirect(link: YLLink)
        fun historyItemClick()
        fun hideSoftwareKeyboard(view: View)
    }

    var tabbarLink: YLLink? = null
    /**
     * reloadData shows the loading dialog only while this has no value, so a screen that already
     * has cells reloads without it.
     */
    var cells: MutableLiveData<List<YLBioCell>> = MutableLiveData()
    /**
     * Both scopes are lateinit and assigned only in onResume, so onResume must run before onPause.
     */
    private lateinit var savedFavoritesScope: CoroutineScope
    private lateinit var reloadAdvanceCouponScope: CoroutineScope
    /**
     * Holds each reload subscription, and clear disposes them so pending loads no longer deliver.
     */
    private val disposables = CompositeDisposable()

    var callBack: CallBack? = null
    var brightness: MutableLiveData<Int> = MutableLiveData()

    var forceReload: Boolean = false

    var title: String = ""
    var id: String = ""


    override fun hideSoftwareKeyboard(searchView: View) {
        callBack?.hideSoftwareKeyboard(searchView)
    }

    override fun historyItemClick() {
        callBack?.historyItemClick()
    }

    /**
     * Cancels both scopes, so events that arrive while paused trigger no reload, and onResume
     * builds new ones.
     */
    fun onPause() {
        savedFavoritesScope.cancel()
        reloadAdvanceCouponScope.cancel()
    }

    /**
     * Each event from either flow calls reloadData from an IO coroutine, and reloadData then
     * switches threads itself through its schedulers.
     */
    fun onResume() {
        savedFavoritesScope =
            CoroutineScope(Dispatchers.IO).apply {
                launch {
                    EventSingleton.savedFavorites.events.collect () {
                        reloadData()
                    }
                }
            }

        reloadAdvanceCouponScope =
            CoroutineScope(Dispatchers.IO).apply {
                launch {
                    EventSingleton.reloadAdvanceCoupon.events.collect () {
                        reloadData()
                    }
                }
            }
    }

    override fun redirect(link: YLLink) {
        callBack?.redirect(link)
    }

    fun reloadData() {
        // The online state is read once, before the request, and handed to the success consumer
        // and to the completion action.
        val isOnline = YLNetworkUtil.isOnline(getApplication())
        val link = tabbarLink
        if (link != null) {
            if (cells.value == null) {
                if (callBack != null) callBack!!.showLoadingDialog()
            }

            // This view model is passed down as the YLBioCallback. Success goes to
            // ViewModelDataConsumer, errors go to BranchConsumer, and completion goes to
            // ViewModelAction.
            disposables.add(useCase.reloadData(link, forceReload, this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(MaybeCallbackObserver<YLBioData>(ViewModelDataConsumer(isOnline, this, 3), BranchConsumer(this, 3), ViewModelAction(isOnline, this))))
        }
    }

    /**
     * Only the Rx subscriptions are cleared here, while the event scopes are cancelled in onPause.
     */
    override fun onCleared() {
        disposables.clear()
    }

    override fun redirectFromSearchEntry(link: YLLink, defaultHref: String, searchText: String) {
        // The redirect happens whether or not any history is saved.
        callBack?.redirect(link)

        // A defaultHref of "x?url=abc" gives "abc", and history is saved only when both this value
        // and searchText are non-blank.
        val uri = Uri.parse(defaultHref).getQueryParameter("url")
        if(searchText.isNotBlank() && uri != null && uri.isNotBlank()) {
            useCase.historySave(uri, searchText)
            // The next layout loaded (app.callback.ViewModelDataConsumer type 3) clears this flag.
            forceReload = true
        }
    }

    class Factory constructor(
            private val application: Application,
            private val useCase: YLBioUseCase
    ) : ViewModelProvider.Factory {
        /**
         * The modelClass is built through reflection, so it must declare an (Application,
         * YLBioUseCase) constructor.
         */
        override fun <T : ViewModel?> create(modelClass: java.lang.Class<T>): T {
            return modelClass.getConstructor(Application::class.java, YLBioUseCase::class.java)
                    .newInstance(application, useCase)
        }
    }
}
