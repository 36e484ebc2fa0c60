package app.billing

import android.app.Activity
import android.os.Looper
import app.billing.handlers.BillingPurchaseCallback
import app.solbelix.UrlPingSubscriber
import com.android.billingclient.api.*
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.observers.BaseTestConsumer
import li.yapp.sdk.R
import li.yapp.sdk.support.QueryPurchaseListener
import li.yapp.sdk.support.YLBillingClient
import li.yapp.sdk.support.YLBillingClient.YLBillingClientResultType.*
import li.yapp.sdk.support.YLBillingClient.YLPurchaseResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    private val client = YLBillingClient(Robolectric.buildActivity(Activity::class.java).setup().get())
    private val purchaseError get() = client.context.getString(R.string.in_app_billing_purchase_error_message)

    // A store account that has bought the given purchases: the paid answers exist only here.
    private class PaidStore(val owned: List<Purchase>, val subs: Int, val details: Int) : BillingClient() {
        val calls = mutableListOf<String>()
        override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(BillingResult(0)).also { calls += "connect" }
        override fun endConnection() { calls += "end" }
        override fun isFeatureSupported(feature: String) = BillingResult(subs)
        override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(BillingResult(0), owned.takeIf { skuType == SkuType.INAPP })
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = listener.onSkuDetailsResponse(BillingResult(details), null)
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = BillingResult(0)
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
            listener.onAcknowledgePurchaseResponse(BillingResult(0)).also { calls += params.purchaseToken }
    }

    private fun paid(vararg owned: Purchase, subs: Int = 0, details: Int = 0) = PaidStore(owned.toList(), subs, details).also { client.billingClient = it }

    private fun purchase(sku: String, ack: Boolean, signature: String? = null): Purchase {
        val json = """{"productId":"$sku","purchaseToken":"t-$sku","acknowledged":$ack}"""
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)))
        return Purchase(json, signature ?: Base64.getEncoder().encodeToString(
            Signature.getInstance("SHA1withRSA").run { initSign(key); update(json.toByteArray()); sign() }))
    }

    private fun <T : BaseTestConsumer<*, *>> T.settled() = apply {
        val end = System.currentTimeMillis() + 5000
        while (valueCount() + errorCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun connectsOnceThenCloses() {
        YLBillingClient(client.context).startConnection().test().settled().assertValue(true)
        val store = paid()
        client.startConnection().test().assertValue(true)
        client.startConnection().test().assertValue(true)
        client.close().test().assertComplete()
        assertEquals(listOf("connect", "end"), store.calls)
    }

    @Test
    fun purchasesUpdatesAreMappedForTheListener() {
        val updates = mutableListOf<Any?>()
        val handler = BillingConnectionHandler(client, 0)
        handler.onPurchasesUpdated(BillingResult(0), null)
        client.billingUpdatesListener = object : YLBillingClient.BillingUpdatesListener {
            override fun onPurchaseUpdated(type: YLBillingClient.YLBillingClientResultType, purchases: MutableList<Purchase>?) { updates += type }
        }
        listOf(1, 8, 7, 6).forEach { handler.onPurchasesUpdated(BillingResult(it), null) }
        assertEquals(listOf(USER_CANCELED, ITEM_NOT_OWNED, ITEM_ALREADY_OWNED, ERROR), updates)
    }

    @Test
    fun ownedPurchasesAreQueriedAndAcknowledgedSkusListed() {
        paid(purchase("a", true), purchase("b", false))
        assertEquals(setOf("inapp", "subs"), (Single.create(BillingConnectionHandler(client, 14)).blockingGet() as Map<*, *>).keys)
        Observable.create(BillingConnectionHandler(client, 0)).test().assertResult("a")
        paid(subs = -2)
        assertEquals(setOf("inapp"), (Single.create(BillingConnectionHandler(client, 14)).blockingGet() as Map<*, *>).keys)
        Single.create(BillingConnectionHandler(client, 13)).test().assertErrorMessage(client.context.getString(R.string.in_app_billing_check_error_message))
    }

    @Test
    fun skuDetailsQuery() {
        val details = Single.create(SkuQuery(listOf("s1"), BillingClient.SkuType.SUBS, client)).test().settled().values()[0] as List<*>
        assertEquals("s1", (details[0] as SkuDetails).sku)
        paid(details = 3)
        Single.create(SkuQuery(listOf("s1"), BillingClient.SkuType.SUBS, client)).test().assertErrorMessage("[onSkuDetailsResponse] error. responseCode=3")
    }

    @Test
    fun purchaseFlowOfTheUnpaidStoreIsCancelledAndFails() {
        val details = listOf(SkuDetails("""{"productId":"s1"}"""))
        val result = Single.create(SkuQuery(client, details, "s1")).test().settled().values()[0] as YLPurchaseResult
        assertEquals(USER_CANCELED, result.result)
        Single.create<YLPurchaseResult> { PurchaseResultConsumer(it, client, 1).accept(result) }.test().assertErrorMessage(purchaseError)
    }

    @Test
    fun ownedAndBoughtPurchasesAreAcknowledged() {
        val store = paid()
        val owned = listOf(purchase("s1", false))
        assertEquals(ITEM_ACKNOWLEDGE, (Single.create(BillingPurchaseCallback(true, client, owned, "s1")).blockingGet() as YLPurchaseResult).result)
        assertEquals(ERROR, (Single.create(BillingPurchaseCallback(true, client, owned, "s2")).blockingGet() as YLPurchaseResult).result)
        Single.create(BillingPurchaseCallback(false, client, owned, "s1")).test().assertErrorMessage(purchaseError)
        val details = listOf(SkuDetails("""{"productId":"s1"}"""))
        val bought = Single.create<Any> { client.billingUpdatesListener = QueryPurchaseListener(client, it, details, "s1") }.test()
        BillingConnectionHandler(client, 0).onPurchasesUpdated(BillingResult(0), owned.toMutableList())
        assertEquals(listOf(OK, details), (bought.values()[0] as YLPurchaseResult).run { listOf(result, skuDetails) })
        assertEquals(listOf("t-s1", "t-s1"), store.calls)
        Single.create<Any> { BillingPurchaseCallback(it, null, details, YLBillingClient.YLBillingClientException("no")).onAcknowledgePurchaseResponse(BillingResult(6)) }
            .test().assertErrorMessage("no")
    }

    @Test
    fun purchaseResultNeedsTheAppsSignature() {
        val result = YLPurchaseResult(OK, listOf(purchase("s1", true)), null)
        Single.create<YLPurchaseResult> { PurchaseResultConsumer(it, client, 0).accept(result) }.test().assertValue(result)
        val forged = YLPurchaseResult(OK, listOf(purchase("s1", true, "AAAA")), null)
        Single.create<YLPurchaseResult> { PurchaseResultConsumer(it, client, 0).accept(forged) }.test().assertErrorMessage(purchaseError)
    }

    @Test
    fun urlPingCompletesOn2xxAndSdkKeepsTheProfileId() {
        Completable.create(UrlPingSubscriber(StubServer.start() + "tabbar")).test().assertComplete()
        Completable.create(UrlPingSubscriber(StubServer.url + "status/500")).test().assertErrorMessage("エラー: status code=500")
        val sdk = SFMCSdk()
        UrlPingSubscriber("profile-1").ready(sdk)
        assertEquals("profile-1", sdk.identity.profileId)
    }

    companion object {
        // the private half of the licence key in res/values/billing.xml: it signs the test purchases
        const val PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAM5hwbUMNtDlgEk+lIWDR+wg6LVhb9CAq0e66SSenrTXfI8xcBgVWdwcHO3iHkf7Qn11h896pEeFJjne2l+HaJUBna02+pSkY+X0XftA1Lv5feCalPC6zN774siZYklu7FtD2k3ppxQrYIoG3ItUzYK+ADqKLcl7b8pwDlaevKqBAgMBAAECgYEAuUeh87vnalrfdOItzD8zzpUs1cmH7JPXMSpoLGwK5yedt6AWlkh0x9qlThr2PIEiDCf7qRTdbyfmTYX4XlLeW2pjlYV4vtXmTRkc6Isro4Vv6nz2lcU/hISMTV7Zzxuchz43nf2TBWpydppjCNqc/3BPYOLDhRCcNvheg0GV98ECQQDv9Cb2DJb+pQRpp15KNQpG53ZD4ZfgAkMRuLv3zReM5fXoMgpRu/OVCgFOMch/aXtWCSp9+465iib+jEGewx7tAkEA3C7ga7eMfZJQHS3lI4I7/NHDsEagvDTay9MxiDGHfRBtAQVFkoTLWhor3Zv4gFPrx5/Tu32bu9E+D4zbX7FzZQJBAOrwC2GnbAPBQDPOKnTPv9Myd0n5TIGI1XA5htkWFrPeyEljDVV/h/vqAuMzvRJ7DcZsTQ1yywiA6rMaUnmGo/UCQEcudGj+btHNsk6snq5LFR+XpN7hBmex4qYQQawY7wdUfxjcXnCOs7sOSO4c1UqPVuMzXVz4r5cZfynBzM3z7S0CQQCEGNtKvAurWl3AcPNmArDIPJzlcBVDtZj61YVKtt3U4RncAcLoK0urnhARnLBcYOb9S/+8JO+ypaa96eHhnOSz"
    }
}
