package li.yapp.sdk.support

import app.billing.handlers.BillingPurchaseCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import io.reactivex.SingleEmitter
import li.yapp.sdk.R

/**
 * Ends a purchase flow started by app.billing.SkuQuery: a bought sku is acknowledged and then gives
 * an OK result with its details; any other outcome gives a result of its type.
 */
class QueryPurchaseListener(
    private val client: YLBillingClient,
    private val emitter: SingleEmitter<Any>,
    private val skuDetailsList: List<*>,
    private val sku: String
) : YLBillingClient.BillingUpdatesListener {

    override fun onPurchaseUpdated(type: YLBillingClient.YLBillingClientResultType, purchases: MutableList<Purchase>?) {
        val purchase = purchases?.firstOrNull { it.sku == sku }
        if (type != YLBillingClient.YLBillingClientResultType.OK || purchase == null) {
            emitter.onSuccess(YLBillingClient.YLPurchaseResult(type, purchases, null))
            return
        }
        client.billingClient.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(),
            BillingPurchaseCallback(emitter, purchases, skuDetailsList, YLBillingClient.YLBillingClientException(
                client.context.getString(R.string.in_app_billing_purchase_error_message))))
    }
}
