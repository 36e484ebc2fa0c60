package li.yapp.sdk.support

import android.content.Context
import android.util.Base64
import app.billing.BillingConnectionHandler
import app.dispatch.MultiCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import io.reactivex.Completable
import io.reactivex.Single
import li.yapp.sdk.R
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * The app's side of Google Play billing: the connection, the owned purchases and their signature
 * check. The flows built on it are in app.billing.
 */
class YLBillingClient(val context: Context) {

    // Purchase updates come to BillingConnectionHandler, which hands them to billingUpdatesListener.
    var billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(BillingConnectionHandler(this, 0)).enablePendingPurchases().build()

    var isServiceConnected = false

    var billingUpdatesListener: BillingUpdatesListener? = null

    fun startConnection(): Single<Any> = Single.create(BillingConnectionHandler(this, 7))

    fun close(): Completable = Completable.create(BillingConnectionHandler(this, 7))

    // The owned purchases of every type, classified for sku into a YLPurchaseResult (MultiCallback's
    // Single subscribe, kind other than 4).
    fun purchase(sku: String): Single<Any> = Single.create(BillingConnectionHandler(this, 14))
        .flatMap { Single.create(MultiCallback(it, sku, 1)) }

    // A purchase counts only when Google Play signed it with the app's key.
    fun verifyPurchase(originalJson: String, signature: String): Boolean = try {
        val key = KeyFactory.getInstance("RSA").generatePublic(
            X509EncodedKeySpec(Base64.decode(context.getString(R.string.in_app_billing_public_key), Base64.DEFAULT)))
        Signature.getInstance("SHA1withRSA").run {
            initVerify(key)
            update(originalJson.toByteArray())
            verify(Base64.decode(signature, Base64.DEFAULT))
        }
    } catch (e: Exception) {
        false
    }

    interface BillingUpdatesListener {
        fun onPurchaseUpdated(type: YLBillingClientResultType, purchases: MutableList<Purchase>?)
    }

    enum class YLBillingClientResultType { OK, ITEM_NOT_OWNED, USER_CANCELED, ITEM_ALREADY_OWNED, ERROR, NEED_ACKNOWLEDGE, ITEM_ACKNOWLEDGE }

    class YLBillingClientException(message: String) : Exception(message)

    class YLPurchaseResult(
        val result: YLBillingClientResultType,
        val purchases: List<Purchase>?,
        val skuDetails: List<SkuDetails>?
    )
}
