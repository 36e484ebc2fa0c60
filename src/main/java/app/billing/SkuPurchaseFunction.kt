/*
 * Turns an upstream Boolean into a Single built by `BillingPurchaseCallback` from the client, the
 * purchase list and the SKU.
 */
package app.billing

import app.billing.handlers.BillingPurchaseCallback
import com.android.billingclient.api.Purchase

import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleCreate

import li.yapp.sdk.support.YLBillingClient

class SkuPurchaseFunction(private val client: YLBillingClient, private val skus: List<Purchase>?, private val sku: String) : Function<Any,SingleSource<Any>> {
    /**
     * A non-Boolean input fails the cast with ClassCastException.
     */
    override fun apply(t: Any): SingleSource<Any> = SingleCreate(BillingPurchaseCallback(t as Boolean,client,skus,sku))
}
