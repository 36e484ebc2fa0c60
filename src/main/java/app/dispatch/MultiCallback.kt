/*
 * Routes RxJava and SDK callbacks into a range of data and UI tasks. These include coupon deletion
 * checks, mapping bio and PR feeds, retrying device-id requests, storing ADID and Karte values,
 * running OkHttp calls, classifying purchases, reading tab bar settings, ticking a countdown and
 * toggling favorites. The constructor only stores `target`, `argument` and `kind`. Each interface
 * method then reads `kind` at call time and picks a branch. The Maybe and Observable subscribe
 * methods and changeParam ignore `kind`. The favorite branches subscribe further callbacks, such
 * as a new MultiCallback with kind 6 that later lands in run.
 */
package app.dispatch

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import li.yapp.sdk.SdkMultiCallback
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.config.YLActivationCodeManager
import li.yapp.sdk.config.YLRouter
import li.yapp.sdk.core.presentation.viewmodel.YLMoreViewModel
import li.yapp.sdk.features.coupon.data.YLCouponDetailLocalDataSource
import li.yapp.sdk.features.coupon.data.api.YLCouponDetailJSON
import li.yapp.sdk.features.coupon.domain.YLCoupon
import li.yapp.sdk.features.coupon.domain.YLCouponCell
import li.yapp.sdk.features.coupon.domain.YLCouponDetailCell
import li.yapp.sdk.features.coupon.domain.YLCouponManager
import li.yapp.sdk.features.coupon.presentation.viewmodel.YLCouponDetailViewModel
import li.yapp.sdk.features.coupon.presentation.viewmodel.YLCouponViewModel
import li.yapp.sdk.features.ecconnect.domain.entity.components.QueryParamInfo
import li.yapp.sdk.features.ecconnect.domain.entity.components.SearchDrillDownInfo
import li.yapp.sdk.features.ecconnect.presentation.view.YLEcConnectCategoryFragment
import li.yapp.sdk.features.ecconnect.presentation.view.YLEcConnectSearchFragment
import li.yapp.sdk.features.telretor.YLBioUseCase
import li.yapp.sdk.features.telretor.data.YLBioCallback
import li.yapp.sdk.features.telretor.data.YLBioData
import li.yapp.sdk.features.telretor.data.YLBioEntityParser
import li.yapp.sdk.features.telretor.view.dialog.YLTelreTorDialog
import li.yapp.sdk.features.news.data.api.YLPrJSON
import li.yapp.sdk.features.news.domain.entity.YLPrDetailData
import li.yapp.sdk.features.news.domain.usecase.YLPrDetailUseCase
import li.yapp.sdk.features.shop.data.YLShopRemoteDataSource
import li.yapp.sdk.features.shop.data.api.YLShopJSON
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRouteitem
import li.yapp.sdk.model.gson.fragmented.YLBigBangJSON
import li.yapp.sdk.model.gson.fragmented.YLBioJSON
import li.yapp.sdk.model.gson.fragmented.YLBootstrapJSON
import li.yapp.sdk.model.gson.fragmented.YLFederation
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.repository.activity.YLBigBangLocalDataSource
import li.yapp.sdk.repository.activity.YLBigBangRemoteDataSource
import li.yapp.sdk.repository.activity.YLBigBangRepository
import li.yapp.sdk.rx.request.RequestCacheObservable
import li.yapp.sdk.support.YLBillingClient
import li.yapp.sdk.support.YLPreviewMore
import li.yapp.sdk.view.fragment.YLRootFragment
import okhttp3.Request
import retrofit2.HttpException
import tasks.TaskRunnable

/**
 * One object serves many callback interfaces. `kind` picks the branch in apply, accept, the
 * Completable and Single subscribe, onRetrieve and run, and each branch casts `target`, `argument`
 * and the value to its own types. Building an instance with the wrong kind for its values throws
 * ClassCastException only when the callback fires.
 */
class MultiCallback(val target: Any?, val argument: Any?, val kind: Int) : Function<Any?, Any?>,
    YLApplication.OnRetrieveTabbarJSONListener,
    SingleOnSubscribe<Any?>, Action, YLEcConnectCategoryFragment.SearchParamChangeListener, MaybeOnSubscribe<Any?>,
    CompletableOnSubscribe, ObservableOnSubscribe<Any?>, Consumer<Any?> {

    /**
     * Ignores `kind`. The incoming JSON is stored as `lastJson` before it is emitted, so a second
     * call with an equal signature completes empty. For example, signatures A then A give
     * onSuccess then onComplete, while A then B emit both.
     */
    override fun subscribe(emitter: MaybeEmitter<Any?>) {
        val target = this.target as YLShopRemoteDataSource
        val argument = this.argument as YLShopJSON
        val lastJson = target.lastJson
        // Completes without a value when the cached JSON has the same signature
        if (lastJson != null && lastJson.signature() == argument.signature()) {
            emitter.onComplete()
        } else {
            target.lastJson = argument
            emitter.onSuccess(argument)
        }
    }

    /**
     * Each branch returns a different type: a Long count for kind 0, YLBioData for 1,
     * YLPrDetailData for 2, and an Observable of YLBigBangJSON for 3 and every other kind.
     */
    override fun apply(value: Any?): Any? {
        when (this.kind) {
            0 -> {
                val target = this.target as YLCouponManager
                val argument = this.argument as String
                val it = value as List<*>
                return if (it.isNotEmpty()) {
                    // Deletes every stored row for the coupon id, then checks the count against
                    // the rows already found. With a list of 2 rows, a delete count of 2 returns
                    // 2L, while a count of 1 throws and the error goes downstream. An empty list
                    // skips the delete and returns 0L.
                    val deletedRows = target.database.relationOfYLCoupon().deleter()
                        .couponIdEq(argument)
                        .execute().toLong()
                    if (deletedRows == it.size.toLong()) {
                        deletedRows
                    } else {
                        throw Exception("レコード削除失敗: couponId=$argument")
                    }
                } else {
                    0L
                }
            }
            1 -> {
                val target = this.target as YLBioUseCase
                val argument = this.argument as YLBioCallback
                val feed = value as YLBioJSON.Feed
                // A feed with no entries gives an empty cell list, and a missing device or
                // brightness falls back to 0.
                val cells = feed.entry?.let { entries ->
                    YLBioEntityParser.makeCommonList(target.context, entries, target.parseOptions, argument)
                } ?: emptyList()
                return YLBioData(
                    feed.title,
                    feed.id,
                    feed.device?.brightness ?: 0,
                    cells
                )
            }
            2 -> {
                val target = this.target as YLPrDetailUseCase
                val argument = this.argument as YLBioCallback
                // Unchecked cast: the value must be a Pair whose first item is the favorite flag
                // and whose second is the PR JSON.
                val favoriteAndJson = value as Pair<Boolean, YLPrJSON>
                val isFavorite = favoriteAndJson.first
                val json = favoriteAndJson.second
                val cells = json.feed.entry?.let { entries ->
                    YLBioEntityParser.makePrList(target.context, entries, target.parseOptions, argument)
                } ?: emptyList()
                return YLPrDetailData(
                    isFavorite,
                    json.feed.title,
                    json.feed.id,
                    cells
                )
            }
            3 -> {
                val target = this.target as Map<String, String>
                val argument = this.argument as YLBigBangRemoteDataSource
                val error = value as Throwable

                // Only HTTP 409 triggers a retry. The headers are copied, the copy gets a fresh
                // X-UUID from getUUID(true), and the device id is requested again, so the original
                // header map is left unchanged. Any other error is returned as an Observable that
                // re-emits it.
                return if (error is HttpException && error.code() == 409) {
                    val headers = target.toMutableMap()
                    headers["X-UUID"] = argument.uuidManager.getUUID(true)
                    argument.requestApplicationDeviceId(headers)
                } else {
                    Observable.error<YLBigBangJSON>(error)
                }
            }
            else -> {
                val target = this.target as YLBigBangRepository
                val argument = this.argument as Map<String, String>
                val bigBangJson = value as YLBigBangJSON

                val adid = bigBangJson.adid
                // An empty adid means a device id is still needed, so a remote request is made
                // with the header map in `argument`. Otherwise the same JSON is wrapped unchanged.
                return if (adid.isEmpty()) {
                    target.remoteDataSource.requestApplicationDeviceId(argument)
                } else {
                    Observable.just(bigBangJson)
                }
            }
        }
    }

    /**
     * Every branch returns Unit, and the `kind` values 0 to 3 and else pick the work done with
     * each emitted value.
     */
    override fun accept(value: Any?) {
        when (this.kind) {
            0 -> {
                val target = this.target as YLApplication
                val argument = this.argument as YLApplication.OnRetrieveTabbarJSONListener
                val tabbar = value as YLTabbarJSON
                // The tab bar JSON and deep-link allow list are set before the listener is posted
                // to the handler, so the listener sees the stored JSON.
                target.tabbarJson = tabbar
                YLRouter.setDeepLinkAllowUrlList(tabbar.feed.setting.deepLinkAllowList)
                target.handler.post(TaskRunnable(argument, tabbar, 10))
                return
            }
            1 -> {
                val target = this.target as YLBaseFragment?
                (this.argument as Context).run {
                    // This cast also smart-casts `value`, so `value.feed` below compiles without
                    // another cast.
                    value as YLBioJSON

                    // Only while the fragment is absent or still attached
                    if (target == null || target.isAdded) {
                        val dialog = YLTelreTorDialog.newInstance(value.feed)
                        // A Context that is not a FragmentActivity shows no dialog. Otherwise any
                        // earlier dialog with the same tag is removed first, so a repeat callback
                        // replaces it instead of stacking a second one.
                        if (this is FragmentActivity) {
                            val fm = this.supportFragmentManager
                            val prev = fm.findFragmentByTag("bio-callback-dialog")
                            if (prev != null) {
                                val ft = fm.beginTransaction()
                                ft.remove(prev)
                                ft.commit()
                            }
                            dialog.show(fm, "bio-callback-dialog")
                        }
                    }
                }
                return
            }
            2 -> {
                val target = this.target as YLCouponDetailCell
                val argument = this.argument as YLCouponDetailViewModel
                val isFavorite = value as Boolean
                // value is the current flag, and the opposite value is what gets saved.
                target.coupon.setFavorite(!isFavorite).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(MultiCallback(isFavorite, argument, 6), SdkMultiCallback(argument, isFavorite, target, 2))
                return
            }
            3 -> {
                val target = this.target as Ref.LongRef
                val argument = this.argument as YLCouponDetailViewModel
                // Each tick removes 1000 ms, and the countdown ends only once the value goes below
                // zero. Starting at 1000, the first tick reports 0, and the next tick reaches
                // -1000 and calls onCountdownFinished.
                target.element -= 1000
                if (target.element < 0) {
                    argument.onCountdownFinished()
                } else {
                    argument.updateRemainMillis(target.element)
                }
                return
            }
            else -> {
                val target = this.target as YLCouponCell
                val argument = this.argument as YLCouponViewModel
                val isFavorite = value as Boolean
                // The favorite event fires right away, and only when the coupon moves from not
                // favorite to favorite. It does not wait for the save to finish. A null title is
                // sent as an empty string.
                target.coupon.setFavorite(!isFavorite).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(SharedCallback.favoriteSaved, SdkMultiCallback(target, isFavorite, argument, 3))
                if (!isFavorite) {
                    argument.callback?.sendFavoriteEvent(target.coupon.id, target.title.value ?: "")
                }
                return
            }
        }
    }

    /**
     * Ignores `kind`. Only a SingleSelectionParam is accepted, and any other BaseParam throws
     * ClassCastException. The section's selection is replaced by a one-item list holding that
     * param's id.
     */
    override fun changeParam(param: QueryParamInfo.BaseParam) {
        (this.target as YLEcConnectSearchFragment).viewModel.setSelectedParam((this.argument as SearchDrillDownInfo).section, listOf((param as QueryParamInfo.SingleSelectionParam).value.id))
    }

    /**
     * The try/catch turns any exception thrown in either branch into onError, so the Completable
     * never throws out of subscribe.
     */
    override fun subscribe(emitter: CompletableEmitter) {
        when (this.kind) {
            10 -> {
                val target = this.target as YLBootstrapJSON
                val argument = this.argument as YLBigBangLocalDataSource
                try {
                    // Only the first Karte federation's id is stored. With no match, the stored
                    // karteId stays as it was.
                    val karteFederation = target.federations.filter { federation -> federation.name == YLFederation.Name.KARTE.value }
                    val hasKarte = karteFederation.isNotEmpty()
                    if (hasKarte) {
                        argument.preferences.karteId = karteFederation[0].id
                    }
                    emitter.onComplete()
                } catch (e: Throwable) {
                    emitter.onError(e)
                }
                return
            }
            else -> {
                val target = this.target as YLBigBangLocalDataSource
                val argument = this.argument as YLBigBangJSON
                try {
                    val sku = target.preferences.sku
                    // A null or empty SKU stores no ADID. A NullPointerException goes to emitter.onError
                    // instead.
                    if (sku.isNullOrEmpty()) {
                        emitter.onError(NullPointerException("SKUがnullまたは空文字列"))
                    } else {
                        // The ADID from the JSON is saved under the current SKU, and onComplete
                        // follows only after setADID returns without throwing.
                        target.preferences.setADID(sku, argument.adid)
                        emitter.onComplete()
                    }
                } catch (e: Throwable) {
                    emitter.onError(e)
                }
                return
            }
        }
    }

    /**
     * Ignores `kind`. The request is built again on each subscribe and runs synchronously on the
     * subscribing thread. The disposal check happens only once, before the call starts.
     */
    override fun subscribe(emitter: ObservableEmitter<Any?>) {
        if (!emitter.isDisposed) {
            val observable = (this.argument as RequestCacheObservable)
            val request = (this.target as Request.Builder).build()
            try {
                val response = observable.client.newCall(request).execute()
                if (response.isSuccessful) {
                    // A successful response is emitted still open, so whoever consumes it must
                    // close its body. A failed response is closed here before the error is raised.
                    emitter.onNext(response)
                    emitter.onComplete()
                } else {
                    response.close()
                    emitter.onError(Throwable("Cant connect"))
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    override fun subscribe(emitter: SingleEmitter<Any?>) {
        when (this.kind) {
            4 -> {
                val target = this.target as YLCouponDetailJSON.Feed
                val argument = this.argument as YLCouponDetailLocalDataSource
                val id = target.id
                val updated = target.updated
                // A null id or updated time ends with an error before any coupon is built.
                // Otherwise the coupon is built and then read back by id.
                if (id == null || updated == null) {
                    emitter.onError(NullPointerException("feed.id または feed.updated が null"))
                    return
                }
                argument.couponManager.buildCoupon(target, updated)
                emitter.onSuccess(argument.couponManager.getCoupon(id))
                return
            }
            else -> {
                val target = this.target as Map<*, Purchase.PurchasesResult>
                val argument = this.argument as String

                val purchaseList: MutableList<Purchase> = mutableListOf()
                // Merges purchases from every result with an OK response code. Results with other
                // codes and null purchase lists add nothing, and the map keys are never read.
                target.values.filter { result -> result.billingResult.responseCode == BillingClient.BillingResponseCode.OK }.forEach { result ->
                    val purchases = result.purchasesList
                    purchases?.let {
                        purchaseList.addAll(it)
                    }
                }

                // Only the first purchase whose sku matches is used, following the map's iteration
                // order across results.
                val purchase = purchaseList.firstOrNull { purchase ->
                    argument == purchase.sku
                }
                // A raw purchaseState of 4 marks a pending purchase; anything else counts as purchased
                if (purchase == null || purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                    emitter.onSuccess(
                        YLBillingClient.YLPurchaseResult(
                            YLBillingClient.YLBillingClientResultType.ERROR,
                            null,
                            null
                        )
                    )
                } else {
                    // Every outcome here goes through onSuccess, so callers must read the result
                    // type instead of expecting onError. An acknowledged purchase maps to
                    // ITEM_ALREADY_OWNED, and an unacknowledged one to NEED_ACKNOWLEDGE.
                    if (purchase.isAcknowledged) {
                        emitter.onSuccess(
                            YLBillingClient.YLPurchaseResult(
                                YLBillingClient.YLBillingClientResultType.ITEM_ALREADY_OWNED,
                                listOf(purchase),
                                null
                            )
                        )
                    } else {
                        emitter.onSuccess(
                            YLBillingClient.YLPurchaseResult(
                                YLBillingClient.YLBillingClientResultType.NEED_ACKNOWLEDGE,
                                listOf(purchase),
                                null
                            )
                        )
                    }
                }
                return
            }
        }
    }

    override fun onRetrieve(json: YLTabbarJSON) {
        when (this.kind) {
            2 -> {
                val target = this.target as String
                val argument = this.argument as YLActivationCodeManager
                val codeParam = "code=$target"

                json.feed.contributor.forEach { contributor ->
                    val hasCodeParam = contributor.uri == "native://?$codeParam"
                    if (hasCodeParam) {
                        argument.preferences.activationCode = target
                    }
                }
                return
            }
            else -> {
                val target = this.target as YLMoreViewModel
                val argument = this.argument as YLApplication
                var items = mutableListOf<YLRouteitem>()
                json.feed.entry.forEach {
                    var isMore = false
                    for (i in 0 until it.category.size) {
                        // An entry counts as a More item when any of its categories has a scheme
                        // starting with "tabbar?more" and a term of "1". The first such category
                        // ends the loop.
                        if (it.category[i].scheme.startsWith("tabbar?more") && it.category[i].term == "1") {
                            isMore = true
                            break
                        }
                    }
                    if (isMore) {
                        // A missing or empty icon source stays an empty string. Only non-empty
                        // sources go through getIconPath.
                        var url = it.content._src ?: ""
                        if(url.length > 0) {
                            url = YLApplication.getIconPath(url)
                        }
                        items.add(YLPreviewMore.createRootItem(it.title, url, YLRootFragment::class.java, it))
                    }
                }
                // The same list instance is passed to settingItems and then assigned to moreItems,
                // so settingItems always runs before the items are published.
                YLPreviewMore.settingItems(argument, items)
                target.moreItems.value = items
                return
            }
        }
    }

    /**
     * Kind 5 marks the coupon as used. Every other kind, including the kind 6 created in the
     * coupon detail favorite branch, calls onFavoriteSwitched with the stored Boolean.
     */
    override fun run() {
        when (this.kind) {
            5 -> {
                YLCouponDetailViewModel.onCouponUsed(this.target as YLCouponDetailViewModel, this.argument as YLCoupon)
                return
            }
            else -> {
                YLCouponDetailViewModel.onFavoriteSwitched(this.target as Boolean, this.argument as YLCouponDetailViewModel)
                return
            }
        }
    }
}
