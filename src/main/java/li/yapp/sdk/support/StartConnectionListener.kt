/*
 * Keeps YLBillingClient.isServiceConnected current from the billing callbacks; only the setup
 * callback emits to the Single.
 */
package li.yapp.sdk.support

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import io.reactivex.SingleEmitter

/**
 * Answers YLBillingClient.startConnection with whether the billing service is connected.
 */
class StartConnectionListener(private val client: YLBillingClient, private val emitter: SingleEmitter<Any>) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Any response code other than OK, such as BILLING_UNAVAILABLE, counts as not connected
        // and emits false.
        client.isServiceConnected = billingResult.responseCode == BillingClient.BillingResponseCode.OK
        emitter.onSuccess(client.isServiceConnected)
    }

    /**
     * Only clears the flag; nothing is emitted here.
     */
    override fun onBillingServiceDisconnected() {
        client.isServiceConnected = false
    }
}
