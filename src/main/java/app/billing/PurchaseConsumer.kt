package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

class PurchaseConsumer(
    private val emitter: ObservableEmitter<String>,
    private val mode: Int
) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(t: Any) {
        when (mode) {
            0 -> {
                // Only OK results are read. Within them, a purchase is emitted only when it is
                // acknowledged. onComplete follows once after all entries, so an empty
                // map completes with no items.
                val purchaseHistoryResults = t as Map<String, Purchase.PurchasesResult>
                purchaseHistoryResults.forEach { (_, queryResult) ->
                    if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        queryResult.purchasesList?.forEach { purchase ->
                            if (purchase.isAcknowledged) {
                                purchase.sku.let { emitter.onNext(it) }
                            }
                        }
                    }
                }
                emitter.onComplete()
            }
            else -> {
                // Any other mode expects t to be a Throwable and ends the stream with it.
                val exc = t as Throwable
                emitter.onError(exc)
            }
        }
    }
}
