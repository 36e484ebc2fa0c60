/*
 * Drives a billing purchase as a chain of RxJava singles, with one class serving both as the
 * subscribe body of a Single and as the flatMap step between stages. The mode picks which role and
 * which stage an instance plays. A subscriber instance opens a connection, runs two flatMap
 * instances that check the connection and then start or acknowledge the purchase, and blocks for
 * that result. It then verifies every purchase signature and either succeeds at once or, in the
 * subscribe and buy flows, chains a second connection with a SKU query that reports to the emitter
 * through other consumers.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import li.yapp.sdk.R
import li.yapp.sdk.support.YLBillingClient

/**
 * The mode means different things in the two methods: in subscribe it selects the subscribe, buy
 * or restore flow, while in apply it selects one stage, with even stages taking the connection
 * flag and odd stages taking the previous stage's output.
 */
class PurchaseFlow(
    private val client: YLBillingClient,
    private val sku: String,
    private val mode: Int
) : SingleOnSubscribe<YLBillingClient.YLPurchaseResult>,
    Function<Any, SingleSource<out Any>> {
    /**
     * Each stage casts its untyped input to the type it expects, so placing a stage after the
     * wrong upstream throws a ClassCastException, which flatMap delivers downstream as an error.
     */
    @Throws(Exception::class)
    override fun apply(t: Any): SingleSource<out Any> {
        return when (mode) {
            // subscribe
            0 -> {
                val serviceConnected = t as Boolean
                // When connected, the purchase single is returned directly; otherwise a
                // BillingConnectionHandler built with a stage-specific number takes over.
                if (serviceConnected) {
                    client.purchase(sku)
                } else {
                    Single.create(
                        BillingConnectionHandler(
                            client,
                            8
                        )
                    )
                }
            }
            1 -> {
                val purchaseResult = t as YLBillingClient.YLPurchaseResult
                // Only a NEED_ACKNOWLEDGE result opens a fresh connection and hands the purchases
                // to SkuPurchaseFunction; any other result is wrapped into a single by
                // PurchaseResultSubscriber.
                if (purchaseResult.result == YLBillingClient.YLBillingClientResultType.NEED_ACKNOWLEDGE) {
                    val purchases = purchaseResult.purchases
                    client.startConnection()
                        .flatMap(SkuPurchaseFunction(client, purchases, sku))
                } else {
                    // Stages 1, 5 and 7 differ only in the mode given to PurchaseResultSubscriber
                    // here: 1, 0 and 2.
                    Single.create(PurchaseResultSubscriber(purchaseResult, 1))
                }
            }
            // sub
            2 -> {
                val serviceConnected = t as Boolean
                if (serviceConnected) {
                    val skuList = listOf(this.sku)
                    // Asks the store for subscription details of this one sku; SkuQuery's list
                    // mode succeeds only on an OK response with a non-null list.
                    Single.create(SkuQuery(skuList, BillingClient.SkuType.SUBS, client))
                } else {
                    Single.create(
                        BillingConnectionHandler(
                            client,
                            6
                        )
                    )
                }
            }
            // sub
            3 -> {
                val skuDetailsList = t as List<SkuDetails>
                // An empty details list goes to a BillingConnectionHandler, so the
                // purchase-waiting SkuQuery never starts without details.
                if (skuDetailsList.isEmpty()) {
                    Single.create(
                        BillingConnectionHandler(
                            client,
                            12
                        )
                    )
                } else {
                    // Passing the client first selects SkuQuery's second mode, which waits for a
                    // purchase on this sku.
                    Single.create(
                        SkuQuery(
                            client,
                            skuDetailsList,
                            sku
                        )
                    )
                }
            }
            // restore
            4 -> {
                val serviceConnected = t as Boolean
                // Restore checks the connection the same way as stages 0 and 6; only the handler
                // number differs.
                if (serviceConnected) {
                    val purchase =
                        client.purchase(sku)
                    purchase
                } else {
                    Single.create(
                        BillingConnectionHandler(
                            client,
                            10
                        )
                    )
                }
            }
            5 -> {
                val purchaseResult = t as YLBillingClient.YLPurchaseResult
                if (purchaseResult.result == YLBillingClient.YLBillingClientResultType.NEED_ACKNOWLEDGE) {
                    val purchases = purchaseResult.purchases
                    client.startConnection()
                        .flatMap(SkuPurchaseFunction(client, purchases, sku))
                }
                else {
                    Single.create(PurchaseResultSubscriber(purchaseResult, 0))
                }
            }

            // buy
            6 -> {
                val serviceConnected = t as Boolean
                if (serviceConnected) {
                    client.purchase(sku)
                } else {
                    Single.create(
                        BillingConnectionHandler(
                            client,
                            5
                        )
                    )
                }
            }
            7 -> {
                val purchaseResult = t as YLBillingClient.YLPurchaseResult
                if (purchaseResult.result == YLBillingClient.YLBillingClientResultType.NEED_ACKNOWLEDGE) {
                    val purchases = purchaseResult.purchases
                    client.startConnection()
                        .flatMap(SkuPurchaseFunction(client, purchases, sku))
                } else {
                    Single.create(PurchaseResultSubscriber(purchaseResult, 2))
                }
            }
            // inapp
            8 -> {
                // The one-time purchase path queries INAPP details, where stage 2 queries SUBS.
                val serviceConnected = t as Boolean
                if (serviceConnected) {
                    val skuList = listOf(this.sku)
                    Single.create(
                        SkuQuery(
                            skuList,
                            BillingClient.SkuType.INAPP,
                            client
                        )
                    )
                } else {
                    Single.create(
                        BillingConnectionHandler(
                            client,
                            9
                        )
                    )
                }
            }
            // inapp
            else -> {
                // Reached for stage 9 and for any mode without its own branch, so an unexpected
                // mode behaves as the in-app details stage.
                val skuDetailsList = t as List<SkuDetails>
                if (skuDetailsList.isEmpty()) {
                    Single.create(
                        BillingConnectionHandler(
                            client,
                            11
                        )
                    )
                } else {
                    Single.create(
                        SkuQuery(
                            client,
                            skuDetailsList,
                            sku
                        )
                    )
                }
            }
        }
    }


    /**
     * Blocks the subscribing thread in blockingGet until the first two stages finish; where a
     * second query is chained, the emitter is handed on and this method returns before that query
     * completes.
     */
    @Throws(Exception::class)
    override fun subscribe(emitter: SingleEmitter<YLBillingClient.YLPurchaseResult>) {
        when (mode) {
            // subscribe
            0 -> {
                // blockingGet rethrows any error from the connection or either stage, and the
                // catch below turns it, like a failed cast, into onError.
                try {
                    (client.startConnection()
                        .flatMap(PurchaseFlow(client, sku, 0)) // 判断
                        .flatMap(PurchaseFlow(client, sku, 1)) // 実行
                        .blockingGet() as YLBillingClient.YLPurchaseResult)
                        .run {
                            // Every purchase must pass verifyPurchase on its original JSON and
                            // signature; a null purchase list skips the check.
                            purchases?.forEach {
                                if (!client.verifyPurchase(
                                            it.originalJson,
                                            it.signature
                                        )
                                ) {
                                    val exc = YLBillingClient.YLBillingClientException(message = client.context.getString(
                                        R.string.in_app_billing_purchase_error_message))
                                    emitter.onError(
                                        exc
                                    )
                                    // forEach and run are inline, so this return leaves subscribe
                                    // itself, and neither onSuccess nor the follow-up query runs
                                    // after the error.
                                    return
                                }
                            }
                            return run {
                                // Already owned counts as success only if a purchase list exists
                                // and every entry is auto-renewing: two renewing purchases make
                                // none true, one non-renewing makes it false, and a null list
                                // gives false through the elvis, so both latter cases fall to the
                                // query below.
                                if (result == YLBillingClient.YLBillingClientResultType.ITEM_ALREADY_OWNED && purchases?.none { purchase -> !purchase.isAutoRenewing } ?: false
                                ) {
                                    emitter.onSuccess(this)
                                } else if (result == YLBillingClient.YLBillingClientResultType.ITEM_ACKNOWLEDGE) {
                                    // An acknowledged result also succeeds at once; anything else
                                    // runs stages 2 and 3 on a new connection, and their result or
                                    // error reaches the emitter later through
                                    // PurchaseResultConsumer or ErrorForwarder.
                                    emitter.onSuccess(this)
                                } else {
                                    // 課金結果を返す。
                                    client.startConnection()
                                        .flatMap(PurchaseFlow(client, sku, 2))
                                        .flatMap(PurchaseFlow(client, sku, 3))
                                        .subscribe(
                                            PurchaseResultConsumer(
                                                emitter,
                                                client,
                                                0
                                            ), ErrorForwarder(emitter, 0)
                                        )
                                }
                            }
                        }
                } catch (exc: Throwable) {
                    // Also reached if verifyPurchase or getString throws.
                    emitter.onError(exc)
                }
            }
            // buy
            1 -> {
                try {
                    (client.startConnection()
                        .flatMap(PurchaseFlow(client, sku, 6)) // 判断
                        .flatMap(PurchaseFlow(client, sku, 7)) // 実行
                        .blockingGet() as YLBillingClient.YLPurchaseResult)
                        .run {
                            // Same signature check as the subscribe flow, with the same purchase
                            // error message.
                            purchases?.forEach {
                                // チェック
                                if (!client.verifyPurchase(
                                        it.originalJson,
                                        it.signature
                                    )
                                ) {
                                    val exception = YLBillingClient.YLBillingClientException(
                                        client.context.getString(
                                            R.string.in_app_billing_purchase_error_message
                                        )
                                    )
                                    emitter.onError(
                                        exception
                                    )
                                    return
                                }
                            }
                            return run {
                                // Buy has no already-owned shortcut: only ITEM_ACKNOWLEDGE
                                // succeeds directly, and every other result runs the in-app
                                // details query through stages 8 and 9.
                                when (result) {
                                    YLBillingClient.YLBillingClientResultType.ITEM_ACKNOWLEDGE -> {
                                        emitter.onSuccess(this)
                                    }
                                    else -> {
                                        // buy
                                        client.startConnection()
                                            .flatMap(PurchaseFlow(client, sku, 8))
                                            .flatMap(PurchaseFlow(client, sku, 9))
                                            .subscribe(
                                                PurchaseResultConsumer(
                                                    emitter,
                                                    client,
                                                    1
                                                ), ErrorForwarder(emitter, 1)
                                            )
                                    }
                                }
                            }
                        }
                } catch (exc: Throwable) {
                    emitter.onError(exc)
                }
            }
            // restore
            else -> {
                // Restore runs stages 4 and 5 and, once the signatures pass, succeeds with
                // whatever result they produce; it never starts a follow-up query.
                try {
                    (client.startConnection()
                        .flatMap(PurchaseFlow(client, sku, 4))
                        .flatMap(PurchaseFlow(client, sku, 5))
                        .blockingGet() as YLBillingClient.YLPurchaseResult)
                        .run {
                            purchases?.forEach {
                                if (!client.verifyPurchase(
                                        it.originalJson,
                                        it.signature
                                    )
                                ) {
                                    // Uses the restore error message rather than the purchase one.
                                    val exception = YLBillingClient.YLBillingClientException(
                                        client.context.getString(
                                            R.string.in_app_billing_restore_error_message
                                        )
                                    )
                                    emitter.onError(
                                        exception
                                    )
                                    return
                                }
                            }
                            // this@run is the purchase result returned by blockingGet.
                            return emitter.onSuccess(this@run)
                        }
                } catch (exc: Throwable) {
                    emitter.onError(exc)
                }
            }
        }
    }
}
