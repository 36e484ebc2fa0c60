/*
 * Routes billing work through RxJava, with `mode` choosing each Single's behavior. As an
 * Observable source it starts the client's connection and flatMaps it through a mode-0 copy of
 * this class, whose `apply` turns the connected flag into a mode-14 purchase query or a mode-13
 * error. The result goes to two `PurchaseConsumer` objects, used as the success and error
 * handlers. As a Completable it ends the connection, and as an Action it blocks on
 * `client.close()`. Purchase updates from the billing library are translated and forwarded to the
 * client's listener.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleCreate

import li.yapp.sdk.R
import li.yapp.sdk.support.StartConnectionListener
import li.yapp.sdk.support.YLBillingClient

class BillingConnectionHandler(private val client: YLBillingClient, private val mode: Int) : PurchasesUpdatedListener,ObservableOnSubscribe<String>,CompletableOnSubscribe, SingleOnSubscribe<Any>,Function<Any,SingleSource<Any>>,Action {

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Only four library codes keep their meaning; every other code becomes ERROR.
        val responseCode = when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> YLBillingClient.YLBillingClientResultType.OK
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> YLBillingClient.YLBillingClientResultType.ITEM_NOT_OWNED
            BillingClient.BillingResponseCode.USER_CANCELED -> YLBillingClient.YLBillingClientResultType.USER_CANCELED
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> YLBillingClient.YLBillingClientResultType.ITEM_ALREADY_OWNED
            else -> YLBillingClient.YLBillingClientResultType.ERROR
        }

        // With no listener set, the update is dropped, and a null purchase list is passed on
        // unchanged.
        client.billingUpdatesListener?.onPurchaseUpdated(responseCode,purchases)

    }

    override fun subscribe(emitter: ObservableEmitter<String>) {
        try {
            // The flatMap uses mode 0, so a failed connection is reported with the check error
            // message, and any synchronous throw goes to the emitter.
            client.startConnection()
                .flatMap(BillingConnectionHandler(client, 0))
                .subscribe(PurchaseConsumer(emitter, 0), PurchaseConsumer(emitter, 1))
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    override fun subscribe(emitter: CompletableEmitter) {
        // The Completable finishes right away and does not wait for any disconnect callback.
        client.billingClient.endConnection()
        emitter.onComplete()

    }

    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (mode) {
            // Connects to the billing service unless already connected.
            7 -> {
                if (client.isServiceConnected) {
                    emitter.onSuccess(client.isServiceConnected)
                } else {
                    // `StartConnectionListener` is handed the emitter, so this Single completes
                    // from the connection callback instead of here.
                    client.billingClient.startConnection(StartConnectionListener(client, emitter))
                }
            }
            10 -> emitter.onError(YLBillingClient.YLBillingClientException(client.context.getString(R.string.in_app_billing_restore_error_message)))
            13 -> emitter.onError(YLBillingClient.YLBillingClientException(client.context.getString(R.string.in_app_billing_check_error_message)))
            // Collects owned in-app items and, where supported, subscriptions.
            14 -> {
                try {
                    // `LinkedHashMap` keeps "inapp" ahead of "subs" when the map is iterated.
                    val purchasesResults: MutableMap<String, Purchase.PurchasesResult> = LinkedHashMap()
                    val inAppResult = client.billingClient.queryPurchases("inapp")
                    purchasesResults["inapp"] = inAppResult
                    val featureResult = client.billingClient.isFeatureSupported("subscriptions")
                    // A response code of 0 is the billing library's OK, so when subscriptions are
                    // unsupported the map holds only "inapp".
                    if (featureResult.responseCode == 0) {
                        val subsResult = client.billingClient.queryPurchases("subs")
                        purchasesResults["subs"] = subsResult
                    }
                    emitter.onSuccess(purchasesResults)
                } catch (e: Throwable) {
                    // Failures from either query, or from the feature check, become errors on the
                    // Single.
                    emitter.onError(e)
                }
            }
            else -> emitter.onError(YLBillingClient.YLBillingClientException(client.context.getString(R.string.in_app_billing_purchase_error_message)))
        }
    }

    override fun apply(t: Any): SingleSource<Any> {
        // An upstream value that is not a Boolean throws ClassCastException here.
        val serviceConnected = t as Boolean
        // Mode 0 reports a failed connection with the check error, other modes with the purchase error.
        return when (mode) {
            0 -> if (serviceConnected) {
                SingleCreate(BillingConnectionHandler(client, 14))
            } else {
                SingleCreate(BillingConnectionHandler(client, 13))
            }
            else -> if (serviceConnected) {
                SingleCreate(BillingConnectionHandler(client, 14))
            } else {
                // Mode 15 has no branch of its own in `subscribe`, so it falls to the `else`
                // branch and emits the purchase error message.
                SingleCreate(BillingConnectionHandler(client, 15))
            }
        }

    }

    override fun run() {
        // `blockingAwait` holds the calling thread until the close completes and rethrows any
        // error that close produced.
        client.close().blockingAwait()
    }

}
