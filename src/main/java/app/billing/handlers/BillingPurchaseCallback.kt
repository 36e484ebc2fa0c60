/*
 * Bridges billing and splash callbacks into RxJava by packing four untyped slots whose meaning
 * depends on which interface method is called. The secondary constructor fills the slots in the
 * layout that subscribe reads. run reads them as splash-activity arguments, and
 * onAcknowledgePurchaseResponse reads them as an emitter, purchases, SKU details and an error.
 * Each method casts the slots, so calling a method other than the one the instance was built for
 * fails with ClassCastException.
 */
package app.billing.handlers

import app.billing.callbacks.PurchaseAcknowledgeCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Action
import li.yapp.sdk.R
import li.yapp.sdk.YLSplashActivity
import li.yapp.sdk.config.YLActivationCodeManager
import li.yapp.sdk.support.YLBillingClient

class BillingPurchaseCallback(val first: Any?,
                              val second: Any?,
                              val third: Any?,
                              val fourth: Any?): Action, SingleOnSubscribe<Any>, AcknowledgePurchaseResponseListener {

    /**
     * Stores productId in third and purchases in fourth, swapping their parameter order; subscribe
     * reads them back in that layout.
     */
    constructor(serviceConnected: Boolean,
                ylBillingClient: YLBillingClient,
                purchases: List<Purchase>?,
                productId: String) : this(serviceConnected, ylBillingClient, productId, purchases)

    /**
     * Expects the splash activity in first, the activation-code manager in second, a non-null
     * String in third and a nullable String in fourth; a null third fails the cast.
     */
    override fun run() {
        (first as YLSplashActivity).onLocalActivationCodeDataLoaded(
            second as YLActivationCodeManager,
            third as String,
            fourth as String?)
    }

    /**
     * In this layout, first is the emitter, second the nullable purchase list, third the SKU
     * details and fourth the exception emitted on failure.
     */
    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        val emitter = first as SingleEmitter<Any>
        val purchases = second as List<Purchase>?
        val skuDetailsList = third as List<SkuDetails>
        val billingException = fourth as YLBillingClient.YLBillingClientException
        // Any code other than OK, such as a service error, takes the error branch; the billing
        // result itself is not passed on.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            emitter.onSuccess(
                YLBillingClient.YLPurchaseResult(
                    YLBillingClient.YLBillingClientResultType.OK,
                    purchases,
                    skuDetailsList))
        }
        else {
            emitter.onError(billingException)
        }
    }
    /**
     * Emits an error when the service was not connected. Otherwise it looks for the purchase
     * matching productId and either acknowledges it asynchronously or succeeds at once.
     */
    override fun subscribe(emitter: SingleEmitter<Any>) {
        val isSuccess = first as Boolean
        val ylBillingClient = second as YLBillingClient
        val purchases = fourth as List<Purchase>?
        val productId = third as String
        if(!isSuccess) {
            emitter.onError(
                YLBillingClient.YLBillingClientException(
                    ylBillingClient.context.getString(R.string.in_app_billing_purchase_error_message)))
        }
        else {
            // Built with ERROR and no SKU details. The same object is emitted directly when no
            // purchase matches, and is handed to the acknowledgement callback otherwise.
            val result = YLBillingClient.YLPurchaseResult(
                YLBillingClient.YLBillingClientResultType.ERROR,
                purchases,
                null
            )
            // Takes the first purchase whose sku equals productId; a null list or no match yields
            // null.
            val purchase = purchases?.find { candidate ->
                productId == candidate.sku
            }
            if (purchase != null) {
                val token = purchase.purchaseToken
                val builder = AcknowledgePurchaseParams.newBuilder()
                builder.setPurchaseToken(token)
                // An exception thrown inside SingleOnSubscribe.subscribe is caught by RxJava's
                // Single.create and delivered to the subscriber as onError.
                if (token == null) {
                    throw IllegalArgumentException("Purchase token must be set")
                }
                val params = builder.build()
                // Nothing is emitted here. The emitter, the matched purchase, the prepared result
                // and the value 7 go to PurchaseAcknowledgeCallback, which receives the
                // acknowledgement response.
                ylBillingClient.billingClient.acknowledgePurchase(
                    params,
                    PurchaseAcknowledgeCallback(
                        emitter,
                        purchase,
                        result,
                        7))
            }
            else {
                emitter.onSuccess(result)
            }
        }
    }
}
