/*
 * Provides the body of a Single that either looks up SKU details or waits for a purchase on them,
 * with the private mode fixed by which public constructor is used. The list mode calls
 * querySkuDetailsAsync and completes from its listener. The other mode installs a
 * QueryPurchaseListener holding the emitter as the client's updates listener, then opens a
 * connection and hands the result to PurchaseQueryConsumer.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import li.yapp.sdk.PurchaseQueryConsumer
import li.yapp.sdk.support.QueryPurchaseListener
import li.yapp.sdk.support.YLBillingClient

class SkuQuery private constructor(
    private val mode: Int,
    private val skus: List<*>,
    private val type: String,
    private val client: YLBillingClient
) : SingleOnSubscribe<Any> {

    constructor(skus: List<*>, type: String, client: YLBillingClient) : this(0, skus, type, client)

    /**
     * The sku string is stored in the type field, so in this mode type holds a sku, not a SKU
     * type.
     */
    constructor(client: YLBillingClient, skuDetailsList: List<*>, sku: String) :
        this(1, skuDetailsList, sku, client)

    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (mode) {
            // listQuery
            0 -> {
                val skuDetailsList = skus
                val skuType = type
                val inClient = client

                try {
                    // The cast is unchecked, so non-string elements fail only later; the list is
                    // copied into an ArrayList for the builder.
                    val skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(ArrayList(skuDetailsList as List<String>))
                        .setType(skuType)
                        .build()
                    // Success needs both an OK code and a non-null list; otherwise the error
                    // message carries the response code.
                    val listener = SkuDetailsResponseListener { billingResult, skuDetailsList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            emitter.onSuccess(skuDetailsList)
                        } else {
                            val exc =
                                YLBillingClient.YLBillingClientException("[onSkuDetailsResponse] error. responseCode=${billingResult.responseCode}")
                            emitter.onError(exc)
                        }
                    }
                    inClient.billingClient.querySkuDetailsAsync(skuDetailsParams, listener)
                } catch (exc: Throwable) {
                    emitter.onError(exc)
                }
            }
            else -> {
                val inSkuList = skus
                val inType = type
                val inClient = client
                try {
                    // The listener, which is also given the emitter, is set before the connection
                    // starts and replaces any earlier one; connection errors reach the emitter
                    // through ErrorForwarder.
                    inClient.billingUpdatesListener =
                        QueryPurchaseListener(inClient, emitter, inSkuList, inType)
                    // ここから subscribe
                    inClient.startConnection()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            PurchaseQueryConsumer(inSkuList, inClient, inType, 5),
                            ErrorForwarder(emitter, 2)
                        )
                } catch (exc: Throwable) {
                    emitter.onError(exc)
                }
            }
        }
    }
}
