package li.yapp.sdk.support

import android.content.Context
import android.util.Log

/**
 * Stands in for the AppsFlyer attribution service: each event is written to the log.
 */
object YLAppsFlyer {
    private const val TAG = "YLAppsFlyer"

    @JvmStatic
    fun sendPurchaseEvent(context: Context, price: String, contentId: String, currency: String, description: String) {
        Log.i(TAG, "purchase $price $currency, $contentId, $description")
    }
}
