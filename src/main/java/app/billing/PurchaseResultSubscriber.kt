/*
 * Wraps an already known purchase result as a Single source: subscribing emits it at once as
 * success, whatever branch value was given.
 */
package app.billing

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import li.yapp.sdk.support.YLBillingClient

class PurchaseResultSubscriber(val purchaseResult: YLBillingClient.YLPurchaseResult,
                               val branch: Int) : SingleOnSubscribe<YLBillingClient.YLPurchaseResult> {
    override fun subscribe(emitter: SingleEmitter<YLBillingClient.YLPurchaseResult>) {
        // every branch emits the same purchase result
        when (branch) {
            else -> {
                // onSuccess ends the Single, and no error is ever emitted here.
                emitter.onSuccess(purchaseResult)
            }
        }
    }


}
