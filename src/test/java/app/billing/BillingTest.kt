/*
 * Robolectric tests of YLBillingClient and the callback classes around it. paid() installs
 * PaidStore, a fake billing client whose answers are fixed by its arguments and which records
 * connects, disconnects and acknowledged tokens in order. Tests that install no fake run against
 * the client YLBillingClient builds and wait through settled(). The cases cover connecting,
 * purchase update codes, owned purchases, sku details, the purchase flow, acknowledgement, the
 * signature check and a url ping.
 */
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

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    /**
     * JUnit builds a new test instance per test, so each test starts with a fresh client over a
     * set-up activity.
     */
    private val client = YLBillingClient(Robolectric.buildActivity(Activity::class.java).setup().get())
    private val purchaseError get() = client.context.getString(R.string.in_app_billing_purchase_error_message)

    // A store account that has bought the given purchases: the paid answers exist only here.
    private class PaidStore(val owned: List<Purchase>, val subs: Int, val details: Int) : BillingClient() {
        val calls = mutableListOf<String>()
        // Setup succeeds at once on the calling thread, so results that use this store need no
        // waiting.
        override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(BillingResult(0)).also { calls += "connect" }
        override fun endConnection() { calls += "end" }
        // One code answers every feature: 0 keeps subscriptions in the queries below, while -2
        // leaves them out.
        override fun isFeatureSupported(feature: String) = BillingResult(subs)
        override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(BillingResult(0), owned.takeIf { skuType == SkuType.INAPP })
        // Details always come back empty with the chosen code, which the client turns into the
        // error message checked in skuDetailsQuery.
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = listener.onSkuDetailsResponse(BillingResult(details), null)
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = BillingResult(0)
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
            listener.onAcknowledgePurchaseResponse(BillingResult(0)).also { calls += params.purchaseToken }
    }

    private fun paid(vararg owned: Purchase, subs: Int = 0, details: Int = 0) = PaidStore(owned.toList(), subs, details).also { client.billingClient = it }

    /**
     * The token is "t-" plus the sku, so purchase("s1", false) is acknowledged under "t-s1".
     */
    private fun purchase(sku: String, ack: Boolean, signature: String = "AAAA") =
        Purchase("""{"productId":"$sku","purchaseToken":"t-$sku","acknowledged":$ack}""", signature)

    /**
     * Polls for up to 5000 ms, idling the main looper every 5 ms, until a value or an error
     * arrives. It returns at the deadline without failing and leaves the assertion to the caller.
     */
    private fun <T : BaseTestConsumer<*, *>> T.settled() = apply {
        val end = System.currentTimeMillis() + 5000
        while (valueCount() + errorCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun connectsOnceThenCloses() {
        // A client with no fake store must still report a connection once the main looper has run.
        YLBillingClient(client.context).startConnection().test().settled().assertValue(true)
        val store = paid()
        client.startConnection().test().assertValue(true)
        client.startConnection().test().assertValue(true)
        client.close().test().assertComplete()
        // Two connects record only one "connect", so the second reuses the open connection, and
        // close ends it once.
        assertEquals(listOf("connect", "end"), store.calls)
    }

    @Test
    fun purchasesUpdatesAreMappedForTheListener() {
        val updates = mutableListOf<Any?>()
        val handler = BillingConnectionHandler(client, 0)
        // With no listener set yet, an update must pass without error.
        handler.onPurchasesUpdated(BillingResult(0), null)
        client.billingUpdatesListener = object : YLBillingClient.BillingUpdatesListener {
            override fun onPurchaseUpdated(type: YLBillingClient.YLBillingClientResultType, purchases: MutableList<Purchase>?) { updates += type }
        }
        listOf(1, 8, 7, 6).forEach { handler.onPurchasesUpdated(BillingResult(it), null) }
        // Only the four updates sent after the listener was set reach it, each as its result type.
        assertEquals(listOf(USER_CANCELED, ITEM_NOT_OWNED, ITEM_ALREADY_OWNED, ERROR), updates)
    }

    @Test
    fun ownedPurchasesAreQueriedAndAcknowledgedSkusListed() {
        paid(purchase("a", true), purchase("b", false))
        assertEquals(setOf("inapp", "subs"), (Single.create(BillingConnectionHandler(client, 14)).blockingGet() as Map<*, *>).keys)
        // Of the owned "a" (acknowledged) and "b" (not acknowledged), only "a" is emitted.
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
        // With no fake store installed the flow ends as cancelled, and the PurchaseResultConsumer
        // built with 1 turns that into the purchase error.
        val result = Single.create(SkuQuery(client, details, "s1")).test().settled().values()[0] as YLPurchaseResult
        assertEquals(USER_CANCELED, result.result)
        Single.create<YLPurchaseResult> { PurchaseResultConsumer(it, client, 1).accept(result) }.test().assertErrorMessage(purchaseError)
    }

    @Test
    fun ownedAndBoughtPurchasesAreAcknowledged() {
        val store = paid()
        val owned = listOf(purchase("s1", false))
        // An owned purchase of the asked sku is acknowledged; a sku not owned gives ERROR, and the
        // false case fails with the purchase error.
        assertEquals(ITEM_ACKNOWLEDGE, (Single.create(BillingPurchaseCallback(true, client, owned, "s1")).blockingGet() as YLPurchaseResult).result)
        assertEquals(ERROR, (Single.create(BillingPurchaseCallback(true, client, owned, "s2")).blockingGet() as YLPurchaseResult).result)
        Single.create(BillingPurchaseCallback(false, client, owned, "s1")).test().assertErrorMessage(purchaseError)
        val details = listOf(SkuDetails("""{"productId":"s1"}"""))
        // The listener is installed when test() subscribes, so the update below reaches it and
        // completes the Single with OK and the given details.
        val bought = Single.create<Any> { client.billingUpdatesListener = QueryPurchaseListener(client, it, details, "s1") }.test()
        BillingConnectionHandler(client, 0).onPurchasesUpdated(BillingResult(0), owned.toMutableList())
        assertEquals(listOf(OK, details), (bought.values()[0] as YLPurchaseResult).run { listOf(result, skuDetails) })
        // No connect is recorded, and s1's token is acknowledged exactly twice across this test.
        assertEquals(listOf("t-s1", "t-s1"), store.calls)
        // A failed acknowledgement ends the Single with the message of the exception it was given.
        Single.create<Any> { BillingPurchaseCallback(it, null, details, YLBillingClient.YLBillingClientException("no")).onAcknowledgePurchaseResponse(BillingResult(6)) }
            .test().assertErrorMessage("no")
    }

    @Test
    fun purchaseResultNeedsTheAppsSignature() {
        val forged = YLPurchaseResult(OK, listOf(purchase("s1", true)), null)
        // An OK result whose purchase carries the signature "AAAA" still fails with the purchase
        // error.
        Single.create<YLPurchaseResult> { PurchaseResultConsumer(it, client, 0).accept(forged) }.test().assertErrorMessage(purchaseError)
    }

    @Test
    fun urlPingCompletesOn2xxAndSdkKeepsTheProfileId() {
        Completable.create(UrlPingSubscriber(StubServer.start() + "tabbar")).test().assertComplete()
        Completable.create(UrlPingSubscriber(StubServer.url + "status/500")).test().assertErrorMessage("エラー: status code=500")
        val sdk = SFMCSdk()
        UrlPingSubscriber("profile-1").ready(sdk)
        // ready hands the subscriber's string to the sdk object as its profile id.
        assertEquals("profile-1", sdk.identity.profileId)
    }
}
