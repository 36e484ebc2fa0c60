/*
 * Turns the billing library's acknowledgement response into the single success value of an Rx
 * Single, so the purchase flow continues with one result either way.
 */
package app.billing.callbacks

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import io.reactivex.SingleEmitter
import li.yapp.sdk.support.YLBillingClient

/**
 * Ends the acknowledge of an owned purchase (app.billing.handlers.BillingPurchaseCallback): an
 * acknowledged purchase gives ITEM_ACKNOWLEDGE, a refused one the prepared result.
 */
class PurchaseAcknowledgeCallback(
    private val emitter: SingleEmitter<Any>,
    private val purchase: Purchase,
    private val result: YLBillingClient.YLPurchaseResult,
    private val kind: Int
) : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        // Only OK counts. Any other code still succeeds the Single with the prepared result rather
        // than signalling an error, so subscribers never get onError from here.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            emitter.onSuccess(YLBillingClient.YLPurchaseResult(YLBillingClient.YLBillingClientResultType.ITEM_ACKNOWLEDGE, listOf(purchase), null))
        } else {
            emitter.onSuccess(result)
        }
    }
}
