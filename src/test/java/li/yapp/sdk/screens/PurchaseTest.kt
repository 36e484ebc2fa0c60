/*
 * Runs the in-app purchase screen on purchase/premium through its subscribe, buy and restore flows
 * and checks the alert that ends each one. PaidStore replaces the screen's billing client with one
 * that owns a single purchase, answers OK to every call and records the calls made to it. Without
 * PaidStore, the screen's own client is used. result() answers are fed in directly to check what
 * follows a purchase that passed the check.
 */
package li.yapp.sdk.screens

import android.app.Activity
import android.app.ProgressDialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.*
import li.yapp.sdk.R
import li.yapp.sdk.screens.Screens.idleUntil
import li.yapp.sdk.screens.Screens.screen
import li.yapp.sdk.features.photo.presentation.view.YLPhotoFragment
import li.yapp.sdk.fragment.YLPurchaseFragment
import li.yapp.sdk.support.YLBillingClient.YLBillingClientResultType.*
import li.yapp.sdk.support.YLBillingClient.YLPurchaseResult
import li.yapp.sdk.view.activity.YLFragmentActivity
import li.yapp.sdk.view.activity.YLMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    // A store account that owns one purchase of the product: paid answers come from here alone.
    private class PaidStore(acknowledged: Boolean) : BillingClient() {
        /**
         * The acknowledged flag in the JSON decides whether the flow must acknowledge; the second
         * argument fills the signature.
         */
        val owned = Purchase("""{"productId":"premium","purchaseToken":"t-premium","acknowledged":$acknowledged}""", "AAAA")
        /**
         * Calls are recorded in order, so tests can compare the exact sequence.
         */
        val calls = mutableListOf<String>()
        /**
         * Setup finishes synchronously with response code 0, which the billing library defines as
         * OK.
         */
        override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(BillingResult(0))
        override fun endConnection() {}
        override fun isFeatureSupported(feature: String) = BillingResult(0)
        /**
         * Each owned-purchase query is logged together with its type.
         */
        override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(BillingResult(0), listOf(owned)).also { calls += "owned $skuType" }
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) { calls += "details" }
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = BillingResult(0).also { calls += "launch" }
        /**
         * Acknowledge answers OK at once and logs the purchase token.
         */
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
            listener.onAcknowledgePurchaseResponse(BillingResult(0)).also { calls += "acknowledge ${params.purchaseToken}" }
    }

    private fun purchaseScreen(store: BillingClient? = null): YLPurchaseFragment {
        val screen = Screens.open("purchase/premium").screen<YLPurchaseFragment>()
        // The screen is ready once its first child, the title, shows the plan name.
        idleUntil { ((screen.view as ViewGroup).getChildAt(0) as TextView).text == "Premium plan" }
        // The client is swapped after the screen loads, so only later store calls reach PaidStore.
        store?.let { screen.client.billingClient = it }
        return screen
    }

    // Clicks the button (1 subscribe, 2 buy, 3 restore) and gives the message of the alert that ends the flow.
    private fun YLPurchaseFragment.alertAfter(button: Int): CharSequence {
        (view as ViewGroup).getChildAt(button).performClick()
        // The progress dialog is an AlertDialog too, so this skips it and waits for the alert that
        // follows.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog().let { it?.isShowing == true && it !is ProgressDialog } }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message
    }

    @Test
    fun subscriptionCancelledInTheUnpaidStoreEndsInThePurchaseErrorAlert() {
        val screen = purchaseScreen()
        assertEquals("購入ができないコンテンツです", screen.alertAfter(1))
        // No progress dialog is left on the activity after the error.
        assertNull((screen.activity as YLFragmentActivity).progressDialog)
    }

    @Test
    fun restoreWithNothingOwnedShowsTheRestoreError() {
        val screen = purchaseScreen()
        assertEquals(screen.getString(R.string.in_app_billing_restore_error_message), screen.alertAfter(3))
    }

    @Test
    fun ownedPurchaseIsRefusedWithoutTheAppsKey() {
        val store = PaidStore(acknowledged = true)
        assertEquals("購入ができないコンテンツです", purchaseScreen(store).alertAfter(2))
        // Both purchase types are queried, and nothing is launched or acknowledged before the
        // refusal.
        assertEquals(listOf("owned inapp", "owned subs"), store.calls)
    }

    @Test
    fun purchaseThatNeedsAcknowledgeIsAcknowledged() {
        val store = PaidStore(acknowledged = false)
        assertEquals("購入ができないコンテンツです", purchaseScreen(store).alertAfter(1))
        // The unacknowledged purchase is acknowledged with its token after both queries, then
        // refused the same way.
        assertEquals(listOf("owned inapp", "owned subs", "acknowledge t-premium"), store.calls)
    }

    @Test
    fun purchasePastTheCheckReloadsTheScreenOrLeadsToTheSubscribedScreen() {
        val screen = purchaseScreen()
        val title = (screen.view as ViewGroup).getChildAt(0) as TextView
        title.text = ""
        // An acknowledged result for button 1 reloads the screen, which refills the cleared title.
        screen.result(1).accept(YLPurchaseResult(ITEM_ACKNOWLEDGE, null, null))
        // Advancing the clock lets delayed work run before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        idleUntil { title.text == "Premium plan" }
        // An already-owned result for button 0 leads to the subscribed screen, a photo screen
        // here.
        screen.result(0).accept(YLPurchaseResult(ITEM_ALREADY_OWNED, null, null))
        (screen.activity as YLMainActivity).screen<YLPhotoFragment>()
    }
}
