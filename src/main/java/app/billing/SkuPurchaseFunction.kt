package app.billing

import app.billing.handlers.BillingPurchaseCallback

import io.reactivex.functions.Function
import io.reactivex.internal.operators.single.SingleCreate

import li.yapp.sdk.support.YLBillingClient

class SkuPurchaseFunction(private val client: YLBillingClient, private val skus: List<String>?, private val sku: String) : Function<Any,Any> {
    /**
     * The input must be a Boolean, else the cast throws; skus may be null.
     */
    override fun apply(t: Any): Any = SingleCreate(BillingPurchaseCallback(t as Boolean,client,skus,sku))
}
