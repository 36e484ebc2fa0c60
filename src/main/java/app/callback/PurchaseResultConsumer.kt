/*
 * Handles a billing result. A successful or already-settled purchase schedules postBilling on
 * handler after 100 ms, and any other outcome shows the dialog from alertBuilder instead.
 */
package app.callback

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import io.reactivex.functions.Consumer
import li.yapp.sdk.support.YLAppsFlyer
import li.yapp.sdk.support.YLBillingClient

class PurchaseResultConsumer(
    showCancelDialog: Boolean,
    val context: Context,
    val subscriptionId: String,
    val handler: Handler,
    val postBilling: Runnable,
    val alertBuilder: AlertDialog.Builder
) : Consumer<Any> {
    /**
     * 通信結果を処理する
     *
     * @param value 課金結果
     */
    override fun accept(value: Any) {
        // Any value that is not a YLPurchaseResult throws ClassCastException here.
        val purchaseResult = (value as YLBillingClient.YLPurchaseResult)

        when (purchaseResult.result) {
            YLBillingClient.YLBillingClientResultType.OK -> {
                // Sends one purchase event per SKU detail, reported in JPY; a null list sends
                // none, but postBilling is still scheduled.
                purchaseResult.skuDetails?.forEach {
                    YLAppsFlyer.sendPurchaseEvent(
                        context,
                        it.price,
                        subscriptionId,
                        "JPY",
                        it.description
                    )
                }

                // 課金完了
                handler.postDelayed(postBilling, 100L)
            }
            YLBillingClient.YLBillingClientResultType.ITEM_ALREADY_OWNED -> {
                handler.postDelayed(postBilling, 100L)
            }
            YLBillingClient.YLBillingClientResultType.ITEM_ACKNOWLEDGE -> {
                handler.postDelayed(postBilling, 100L)
            }
            else -> {
                // postBilling is not posted on this path.
                alertBuilder.create().show()
            }
        }
    }
}
