/*
 * Drives a coupon detail screen: it holds the one cell shown in couponData, reacts to taps, and
 * asks a Callback to do the view-side work. initViews builds a placeholder cell from launch
 * arguments, and reloadData fetches data through couponUseCase, handing results to consumer
 * objects that receive this view model. A use tap goes through a confirmation step, then to the QR
 * reader, a direct useCoupon call or the callback, and success ends in onCouponUsed, which marks
 * the coupon used and either starts a countdown or publishes a used event. Two Rx timers may be
 * running, and onDestroyView disposes both.
 */
package li.yapp.sdk.features.coupon.presentation.viewmodel

import app.billing.handlers.LogErrorConsumer
import app.callback.ViewModelDataConsumer
import app.dispatch.MultiCallback
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import consumer.CouponDetailConsumer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.core.domain.usecase.ReviewUseCase
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.event.EventSingleton
import li.yapp.sdk.event.YLCouponUsedEvent
import li.yapp.sdk.event.YLFavoriteSaveDoneEvent
import li.yapp.sdk.features.coupon.domain.YLCoupon
import li.yapp.sdk.features.coupon.domain.YLCouponDetailCell
import li.yapp.sdk.features.coupon.domain.YLCouponDetailData
import li.yapp.sdk.features.coupon.domain.YLCouponDetailInformationCell
import li.yapp.sdk.features.coupon.domain.YLCouponManager
import li.yapp.sdk.features.coupon.domain.usecase.YLCouponDetailUseCase
import li.yapp.sdk.util.YLNetworkUtil
import li.yapp.sdk.util.YLStringUtil
import li.yapp.sdk.view.activity.FullScreenFragmentActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Holds the state of one coupon detail screen; the companion functions take an instance as a
 * parameter and work on it as members would.
 */
class YLCouponDetailViewModel(
    application: Application,
    internal val couponUseCase: YLCouponDetailUseCase,
    private val reviewUseCase: ReviewUseCase,
    private val router: Router,
    private val couponManager: YLCouponManager,
) : AndroidViewModel(application) {

    /**
     * Every call to these goes through callback?., so while no callback is attached each request
     * is silently skipped.
     */
    interface Callback {
        fun downloadImage(url: String)
        fun downloadTitleBackground(url: String)
        fun switchFavorite(isFavorite: Boolean)
        fun showConfirmation()
        fun hideConfirmation()
        fun showQrCodeReader()
        fun useCoupon()
        fun sendUseEvent(label: String?, couponId: String, couponTitle: String)
        fun showUsedCoupon()
        fun sendFavoriteEvent(couponId: String, couponTitle: String)
        fun showFavoriteErrorMessage()
        fun sendScreen(title: String, id: String)
        fun showCountdownCoupon()
        fun useCountdownCoupon()
        fun showInvalidQrMessage()
        fun showErrorSnackbar()
        fun showNetworkWarning()
        fun showUseErrorMessage()
        fun showCopyMessage()
        fun finish()
        fun startTransitionAnimation()
        fun createViews()
    }

    var callback: Callback? = null

    /**
     * reloadData does nothing while this is null.
     */
    var requestUrl: String? = null
    /**
     * The cell's own fields are LiveData, so most updates change fields of the current value
     * rather than posting a new cell, and they are dropped while this holds no value.
     */
    val couponData = MutableLiveData<YLCouponDetailCell>()
    val informationCells = MutableLiveData<List<YLCouponDetailInformationCell>>()
    /**
     * Set by every accepted onUseClick and cleared by onNotUseClick; it decides whether a use tap
     * confirms or proceeds.
     */
    private var confirmationShown = false
    /**
     * Only cancelled here; the timer it refers to is assigned from outside these methods.
     */
    internal var timerDisposable: Disposable? = null

    /** カウントダウンクーポン制御情報 */
    internal var countdownCoupon: Boolean = false
    /**
     * When true, startCountdown keeps remainingSeconds and the label as they are and only restarts
     * the ticking timer.
     */
    internal var countdownStarted = false
    /**
     * A positive value fixes the countdown length; zero or less derives it from expirationDate,
     * and -1 also suppresses ticking while a day or more remains.
     */
    internal var countdownSeconds: Int = 0
    internal var expirationDate : Date? = null // 失効日
    internal var remainingSeconds = 0 // カウントダウンの残り時間（秒）
    private var countdownDisposable: Disposable? = null
    /**
     * Routes a confirmed use to the QR reader and makes onCouponUsed report useLabel.
     */
    internal var qrCoupon: Boolean = false

    /** 利用ボタンの活性状態 */
    var useButtonEnabled = true

    var skipResume = false

    /**
     * クーポンの利用時の付加情報文字列
     * ex) YLCoupon.id-QRコードの指定値
     */
    private var useLabel: String = ""

    /** コンテンツ名 */
    var contentName : String? = null

    /**
     * Builds the cell shown before data loads. With imageUrl "a", the image shows and the title
     * background is hidden; with no imageUrl but titleBackgroundUrl "b", the title background
     * shows and the title is hidden even if given; with neither, both stay hidden and the
     * transition starts at once, since nothing is downloaded.
     */
    fun initViews(
        imageUrl: String?,
        titleBackgroundUrl: String?,
        imageTitleColor: Int?,
        titleBackgroundColor: Int?,
        title: String?,
        titleColor: Int?,
        isFavorite: Boolean?,
        favoriteVisibility: Int?,
        closeVisibility: Int
    ) {
        /** その他初期値 */
        var titleVisibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val imageVisibility : Int
        val imageTitleVisibility : Int
        if(!imageUrl.isNullOrEmpty()) {
            imageVisibility = View.VISIBLE
            imageTitleVisibility = View.GONE
            callback?.downloadImage(imageUrl)
        }
        else {
            imageVisibility = View.GONE
            if(!titleBackgroundUrl.isNullOrEmpty()) {
                imageTitleVisibility = View.VISIBLE
                titleVisibility = View.GONE
                callback?.downloadTitleBackground(titleBackgroundUrl)
            }
            else {
                imageTitleVisibility = View.GONE
                callback?.startTransitionAnimation()
            }
        }

        // The favorite state is pushed only when the button is visible, and a null isFavorite
        // counts as not favorite.
        if(favoriteVisibility == View.VISIBLE) {
            callback?.switchFavorite(isFavorite == true)
        }

        // The coupon has an empty id until couponData is replaced, so analytics send "" and
        // useQrCoupon rejects every code, because an empty id contains no non-empty path. Null
        // colors become 0.
        val cell = YLCouponDetailCell(
            coupon = YLCoupon(
                couponManager = couponManager,
                id = "",
                favorite = false,
                expirationTime = 0,
                permalink = 0,
                isUsed = false
            ),
            image = imageUrl ?: "",
            imageVisibility = imageVisibility,
            imageTitle = titleBackgroundUrl ?: "",
            imageTitleVisibility = imageTitleVisibility,
            title = title ?: "",
            titleVisibility = titleVisibility,
            favoriteVisibility = favoriteVisibility ?: View.GONE,
            designConfig = YLCouponDetailCell.DesignConfig(
                titleBackgroundColor = titleBackgroundColor ?: 0,
                titleColor = titleColor ?: 0,
                imageTitleColor = imageTitleColor ?: 0,
            )
        ).apply {
            // 有効期限テキスト
            expirationContainerVisibility.value = View.GONE
            expirationDate.value = ""
            // 利用日テキスト
            usedDate.value = ""
            // The use button and countdown stay hidden until real data arrives.
            useButtonVisibility.value = View.GONE // [利用]
            countdownRemain.value = "" // カウントダウン
            countdownContainerVisibility.value = View.GONE
            // The parameter of the same name shadows the cell property, so this. selects the
            // cell's LiveData.
            this.closeVisibility.value = closeVisibility
        }
        couponData.value = cell
    }

    /**
     * 有効期限の残り時間を更新する
     */
    internal fun updateExpirationText(diffTimeStamp: Long) {
        // diffTimeStamp is in milliseconds. For 90,061,000 the parts are 1 day, 1 hour, 1 minute,
        // 1 second, giving the day text and the long color; for 3,661,000 day is 0, so the hours
        // text and the short color are used.
        val day = diffTimeStamp / (1000 * 60 * 60 * 24)
        val hours = (diffTimeStamp / (1000 * 60 * 60)) % 24
        val minutes = (diffTimeStamp / (1000 * 60)) % 60
        val seconds = (diffTimeStamp / 1000) % 60
        if (day > 0) {
            couponData.value?.expirationDate?.value = getApplication<Application>().getString(
                R.string.coupon_detail_remain_day,
                day,
                hours,
                minutes,
                seconds
            )
            couponData.value?.designConfig?.expirationDateColor?.value = couponData.value?.designConfig?.expirationLongDateColor
        } else {
            couponData.value?.expirationDate?.value = getApplication<Application>().getString(
                R.string.coupon_remain_hours,
                hours,
                minutes,
                seconds
            )
            couponData.value?.designConfig?.expirationDateColor?.value = couponData.value?.designConfig?.expirationShortDateColor
        }
    }


    /**
     * カウントダウンを開始する
     */
    internal fun startCountdown() {
        // Once countdownStarted is set, the label is left untouched and remainingSeconds keeps
        // its last value for the checks below.
        if (!countdownStarted) {
            // A fixed countdownSeconds wins; otherwise the time left until expirationDate is used.
            remainingSeconds = if (countdownSeconds > 0) {
                countdownSeconds
            } else {
                // 残り時間を計算
                val now = Date().getTime()
                // A null expirationDate counts as -1, so any current time is past it; the
                // expiration timer stops and no countdown starts.
                if (now >= (expirationDate?.time ?: -1) ) {
                    // 有効期限を過ぎている場合は有効期限タイマーを停止して終了
                    cancelExpirationTimer()
                    return
                }
                (((expirationDate?.time ?: 0) - now) / 1000).toInt()
            }
            // 残り時間のラベルをセット
            val daysLeft = remainingSeconds / (24 * 60 * 60)
            val hoursLeft = (remainingSeconds / (60 * 60)) % 24
            val minutesLeft = (remainingSeconds / 60) % 60
            val secondsLeft = remainingSeconds % 60
            // For 90,000 seconds left, daysLeft is 1 and only days are shown; for 3,725 seconds it
            // is 0 days, so 1 hour, 2 minutes, 5 seconds are shown.
            val text = if (daysLeft > 0) {
                String.format(getApplication<Application>().getString(R.string.coupon_detail_countdown_timer_days, daysLeft))
            } else {
                String.format(getApplication<Application>().getString(R.string.coupon_detail_countdown_timer_hours, hoursLeft, minutesLeft, secondsLeft))
            }
            couponData.value?.countdownRemain?.value = text
        }

        // カウントダウンのタイマーをキャンセルして新規に作成
        cancelCountdown()

        // カウントダウン秒数が-1かつ残り日数が1日以上の場合はタイマーを開始しない
        val remainingDays = remainingSeconds / (24 * 60 * 60)
        // cancelCountdown has already stopped any earlier timer, so for 90,000 seconds with
        // countdownSeconds -1 the label stays fixed and nothing ticks.
        if (countdownSeconds == -1 && remainingDays > 0) {
            return
        }

        // カウントダウンのタイマーを開始
        countdownDisposable = Observable.interval(1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CouponDetailConsumer(this, 2), LogErrorConsumer.couponCountdownLogger,
                Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * 有効期限表示のタイマーを停止する
     */
    internal fun cancelExpirationTimer() {
        // Null means no timer was assigned, and already-disposed timers are left alone, so this
        // can be called any number of times.
        timerDisposable?.apply {
            if (!isDisposed()) {
                dispose()
            }
        }
    }

    /**
     * カウントダウン表示のタイマーを停止する
     */
    internal fun cancelCountdown() {
        countdownDisposable?.apply {
            if (!isDisposed()) {
                dispose()
            }
        }
    }

    fun onCloseClick() {
        callback?.finish()
    }

    fun onCopyClick() {
        // With no coupon code nothing is copied and no message is shown.
        couponData.value?.couponCode?.let {
            YLStringUtil.copyToClipboard(getApplication(), it)
            callback?.showCopyMessage()
        }
    }

    fun onDestroyView() {
        // Stops both timers so no tick updates couponData after the view is gone.
        cancelExpirationTimer()
        cancelCountdown()
    }

    fun onFavoriteClick() {
        val cell = couponData.value ?: return
        // The favorite state is read off the main thread and handed with the cell and this view
        // model to MultiCallback; errors are only logged.
        cell.coupon.isFavorite()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MultiCallback(cell, this, 2), LogErrorConsumer.couponErrorLogger)
    }

    fun onNotUseClick() {
        if (confirmationShown) {
            callback?.hideConfirmation()
        }
        // Cleared even when nothing was shown, so the next accepted use tap asks for confirmation
        // again.
        confirmationShown = false
    }

    fun onUseClick() {
        if (!useButtonEnabled) {
            return
        }
        // Cleared before either branch so further taps are ignored; nothing here sets it back to
        // true, so the view must do that.
        useButtonEnabled = false
        if (confirmationShown) {
            // A QR coupon is used later via useQrCoupon after a scan; a countdown coupon is used
            // here; any other is handed to the callback.
            when {
                qrCoupon -> callback?.showQrCodeReader()
                countdownCoupon -> useCoupon()
                else -> callback?.useCoupon()
            }
        } else {
            callback?.showConfirmation()
        }
        confirmationShown = true
    }

    fun onWebLinkClick(activity: Activity, webLink: YLCouponDetailCell.WebLink) {
        // Opens the link inside the app when the router resolves a fragment, otherwise redirects;
        // the tap is reported to analytics either way.
        val fragment = router.resolveFragment(activity, webLink.href, webLink.type)
        if (fragment != null) {
            FullScreenFragmentActivity.start(
                activity, fragment,
                FullScreenFragmentActivity.TransitionAnimation.Slide())
        } else {
            router.redirect(activity, webLink.href, webLink.type)
        }
        YLAnalytics.sendEventForCouponDetailWebLinkTapped(
            activity.application,
            couponData.value?.coupon?.id ?: "",
            couponData.value?.title ?: "",
            webLink.label)
    }

    fun reloadData() {
        requestUrl?.also {
            // Online state is read before the request and passed with the result to
            // ViewModelDataConsumer; errors go to CouponDetailConsumer.
            val isOnline = YLNetworkUtil.isOnline(getApplication())
            couponUseCase.reloadData(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ViewModelDataConsumer(isOnline, this, 1),
                    CouponDetailConsumer(this, 1))
        }
    }

    fun useCoupon() {
        // Does nothing while no cell is shown; success goes with the coupon to MultiCallback and
        // failure to CouponDetailConsumer.
        val cell = couponData.value ?: return
        cell.coupon.also { coupon ->
            couponUseCase.useCoupon(coupon.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MultiCallback(this, coupon, 5),
                    CouponDetailConsumer(this, 0))
        }
    }

    fun useQrCoupon(url: String) {
        val uri = Uri.parse(url)
        val fragment = uri.fragment
        // A code is accepted only with a non-empty fragment and a non-empty path that the coupon
        // id contains as a substring; the path is compared as Uri returns it, including any
        // leading slash.
        if (fragment.isNullOrEmpty()) {
            callback?.showInvalidQrMessage()
            return
        }
        val id = couponData.value?.coupon?.id
        val path = uri.path
        if (path.isNullOrEmpty() || id == null || !id.contains(path)) {
            callback?.showInvalidQrMessage()
            return
        }
        // For coupon id "c1" and fragment "A" the label is "c1-A", later reported by onCouponUsed.
        useLabel = "$id-$fragment"
        if (countdownCoupon) {
            useCoupon()
        } else {
            callback?.useCoupon()
        }
    }

    /** A REMAIN coupon's expiration timer: the time left, and its end. */
    fun updateRemainMillis(remain: Long) {
        // remain is passed through unchanged, so it must be in milliseconds.
        updateExpirationText(remain)
    }

    fun onCountdownFinished() {
        cancelExpirationTimer()
        // Zero milliseconds takes the under-a-day branch, showing zero time left in the short
        // color.
        updateExpirationText(0)
    }

    companion object {
        /**
         * JvmStatic makes these callable as static methods from Java, with the view model passed
         * explicitly.
         */
        @JvmStatic
        fun onCouponUsed(viewModel: YLCouponDetailViewModel, coupon: YLCoupon){
            // The label is sent only for QR coupons; other coupons report null.
            viewModel.callback?.sendUseEvent(if (viewModel.qrCoupon) viewModel.useLabel else null, viewModel.couponData.value?.coupon?.id ?: "",viewModel.couponData.value?.title ?: "")
            // This single timestamp is used for both lastUsedDate and the displayed used date, so
            // the two always agree.
            val date = Date()
            coupon.used = true
            coupon.lastUsedDate = date
            // A countdown coupon passes the cell to useCountdownCoupon and starts the countdown;
            // any other coupon shows the used state and, in order, publishes the used event and
            // notifies reviewUseCase.
            if (viewModel.countdownCoupon) {
                viewModel.callback?.useCountdownCoupon()
                viewModel.couponData.value?.also {
                    viewModel.couponUseCase.useCountdownCoupon(it)
                }
                viewModel.startCountdown()
            } else {
                viewModel.callback?.showUsedCoupon()
                viewModel.viewModelScope.launch {
                    EventSingleton.usedCoupon.produceEvent(YLCouponUsedEvent(coupon))
                    viewModel.reviewUseCase.usedCoupon()
                }
            }
            // The pattern comes from a resource and is applied with the default locale.
            val sdf = SimpleDateFormat(viewModel.getApplication<Application>().getString(R.string.coupon_used_date_format))
            viewModel.couponData.value?.usedDate?.value = sdf.format(date)
        }

        @JvmStatic
        fun onFavoriteSwitched(wasFavorite: Boolean, viewModel: YLCouponDetailViewModel) {
            // The favorite event is sent only when wasFavorite is false, but the save-done event is produced
            // in every case.
            if(!wasFavorite) {
                viewModel.callback?.sendFavoriteEvent(viewModel.couponData.value?.coupon?.id ?: "", viewModel.couponData.value?.title ?: "")
            }
            // Launched in viewModelScope, so the event is not produced if the view model is
            // cleared first.
            viewModel.viewModelScope.launch {
                EventSingleton.savedFavorites.produceEvent(YLFavoriteSaveDoneEvent())
            }
        }
    }
}
