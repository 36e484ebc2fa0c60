package li.yapp.sdk

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import io.reactivex.functions.Consumer
import li.yapp.sdk.support.YLBillingClient

/**
 * Once connected (app.billing.SkuQuery, on the main thread), opens Google Play's purchase screen
 * for the sku over the client's activity. A flow that cannot start ends the purchase with ERROR.
 */
class PurchaseQueryConsumer(
    private val skuDetailsList: List<*>,
    private val client: YLBillingClient,
    private val sku: String,
    private val kind: Int
) : Consumer<Any> {

    override fun accept(serviceConnected: Any) {
        val skuDetails = skuDetailsList.filterIsInstance<SkuDetails>().firstOrNull { it.sku == sku }
        val launched = serviceConnected as Boolean && skuDetails != null &&
            client.billingClient.launchBillingFlow(client.context as Activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()).responseCode == BillingClient.BillingResponseCode.OK
        if (!launched) {
            client.billingUpdatesListener?.onPurchaseUpdated(YLBillingClient.YLBillingClientResultType.ERROR, null)
        }
    }
}
