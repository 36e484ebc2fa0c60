package app.billing

import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer

import li.yapp.sdk.R
import li.yapp.sdk.support.YLBillingClient

class PurchaseResultConsumer(
    private val emitter: SingleEmitter<YLBillingClient.YLPurchaseResult>,
    private val client: YLBillingClient,
    // Identifies the call site; every call site handles the result the same way.
    val mode: Int
) : Consumer<Any> {

    override fun accept(t: Any) {
        when ((t as YLBillingClient.YLPurchaseResult).result) {
            YLBillingClient.YLBillingClientResultType.OK -> {
                // Every purchase must carry a valid signature before the result is passed on.
                t.purchases?.forEach {
                    // The first purchase that fails verification ends accept here, so onSuccess is
                    // never reached. A null purchases list skips the check entirely and succeeds.
                    if (!client.verifyPurchase(it.originalJson, it.signature)) {
                        emitter.onError(YLBillingClient.YLBillingClientException(client.context.getString(R.string.in_app_billing_purchase_error_message)))
                        return
                    }
                }
                emitter.onSuccess(t)
            }
            else -> {
                // Any result other than OK, including a user cancel, fails the emitter with the
                // purchase error message.
                emitter.onError(
                    YLBillingClient.YLBillingClientException(
                        client.context.getString(R.string.in_app_billing_purchase_error_message)
                    )
                )
            }
        }
    }

}
