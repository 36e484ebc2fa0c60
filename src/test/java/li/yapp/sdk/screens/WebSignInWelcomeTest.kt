/*
 * Robolectric tests that drive screens opened from a link or from the splash, waiting with
 * idleUntil for loads before reading the shadows. The web page tests play the part of the web
 * engine: they call the page's WebViewClient and answer its JavaScript callbacks by hand, then
 * read what the page stored or showed. The sign-in tests reach YLAuthActivity through the member
 * card's for-result intent and observe it through YLAuthActivity.GLSupport, not through the
 * activity. The welcome test removes the network before building the welcome activity, so its
 * first load already runs without one.
 */
package li.yapp.sdk.screens

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.widget.Button
import android.widget.EditText
import li.yapp.sdk.R
import li.yapp.sdk.YLSplashActivity
import li.yapp.sdk.screens.Screens.idleUntil
import li.yapp.sdk.screens.Screens.screen
import li.yapp.sdk.features.introduction.presentation.view.YLWelcomeActivity
import li.yapp.sdk.features_y4c.auth.presentation.view.YLAuthActivity
import li.yapp.sdk.fragment.webview.WebFormAutoCompleteRepository
import li.yapp.sdk.fragment.webview.YLCustomDetailFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.view.activity.YLFragmentBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.util.Date

// The custom web page, sign-in, welcome and photo frame screens, from the app's start.
@RunWith(RobolectricTestRunner::class)
class WebSignInWelcomeTest {

    /**
     * Returns only after the web view has loaded a URL, because callers build on lastLoadedUrl.
     */
    private fun page(): YLCustomDetailFragment {
        val page = Screens.open("customdetail/1").screen<YLCustomDetailFragment>()
        idleUntil { shadowOf(page.webView).lastLoadedUrl != null }
        return page
    }

    // A member card opens the sign-in at once for a signed-out user.
    private fun signIn(): YLAuthActivity {
        val main = Screens.open("pointcard/2")
        // The sign-in is started for a result, so its intent comes from the for-result queue.
        // Robolectric only records started activities, so the activity is then built from that
        // intent by hand.
        idleUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        return Robolectric.buildActivity(YLAuthActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
    }

    @Test
    fun customPageKeepsItsFormValuesAndARoutedLinkFinishesIt() {
        val page = page()
        val web = shadowOf(page.webView)
        // The web engine answers the page's scripts: its form's field names, then the last field's value.
        web.webViewClient.shouldOverrideUrlLoading(page.webView, web.lastLoadedUrl + "?mail=a")
        // Each read of lastEvaluatedJavascriptCallback reaches the most recently evaluated script.
        // The names must be answered first, so that the value reaches the script run after them.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("[\"name\",\"mail\"]")
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"taro@example.com\"")
        val kept = page.requireContext().getSharedPreferences(WebFormAutoCompleteRepository.PREFERENCES, Context.MODE_PRIVATE)
        assertEquals(web.lastLoadedUrl, kept.getString("member_url", null))
        // Only the mail field is kept, with its value, and the page's URL is kept beside it.
        assertEquals("[{\"key\":\"mail\",\"value\":\"taro@example.com\"}]", kept.getString("member_form", null))

        val main = page.requireActivity()
        // A redirect to customdetail/2, typed as JSON, is sent to YLFragmentBaseActivity. The
        // recorded intent is then built into that activity by hand.
        YLRedirectConfig.from(main).fakeEntry(YLLink(StubServer.start() + "customdetail/2", "application/json"))
            .activityClass(YLFragmentBaseActivity::class.java).redirect()
        val screen = Robolectric.buildActivity(YLFragmentBaseActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // That screen finishes itself and starts another whose "link" extra leads to photo/1.
        idleUntil { screen.isFinishing }
        assertTrue(shadowOf(screen).nextStartedActivity.getStringExtra("link")!!.contains("photo/1"))
    }

    @Test
    fun sslErrorCopiesToTheClipboard() {
        val page = page()
        // The certificate's names and dates play no part here; only error.toString() is compared.
        val error = SslError(SslError.SSL_EXPIRED, SslCertificate("h", "i", Date(0), Date(0)), "https://h/")
        // The handler overrides nothing. The test looks only at the dialog the client shows.
        shadowOf(page.webView).webViewClient.onReceivedSslError(page.webView, object : SslErrorHandler() {}, error)
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<Button>(R.id.ssl_copy).performClick()
        val clipboard = page.requireContext().getSystemService(ClipboardManager::class.java)
        assertEquals(error.toString(), clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun signInBlursWhileAFieldHasText() {
        val email = signIn().findViewById<EditText>(R.id.auth_email)
        email.setText("member@example.com")
        // The blur follows the field's text: it turns on as soon as the field holds any text and
        // off once the field is emptied.
        assertTrue(YLAuthActivity.GLSupport.blurred)
        email.setText("")
        assertFalse(YLAuthActivity.GLSupport.blurred)
    }

    @Test
    fun signInBackgroundImageReachesTheRenderer() {
        // An image is set before sign-in starts. The identity check (!==) then shows that the
        // activity replaced it with a different bitmap object.
        val shown = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).also { YLAuthActivity.GLSupport.setImage(it) }
        signIn()
        idleUntil { YLAuthActivity.GLSupport.image !== shown }
    }

    @Test
    fun welcomeOpensFromTheStartAndRetriesWithoutANetwork() {
        val intent = Intent(RuntimeEnvironment.getApplication(), YLSplashActivity::class.java).setData(Uri.parse(StubServer.start() + "photo/1"))
        val splash = Robolectric.buildActivity(YLSplashActivity::class.java, intent).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val opened = shadowOf(splash).nextStartedActivity
        assertEquals(YLWelcomeActivity::class.java.name, opened.component!!.className)
        // The network is removed before the welcome activity is created. Its load then shows a
        // snackbar whose action retries.
        shadowOf(splash.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val welcome = Robolectric.buildActivity(YLWelcomeActivity::class.java, opened).setup().get()
        idleUntil { welcome.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        welcome.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // The retry sends the app back to the splash and finishes the welcome screen.
        assertEquals(YLSplashActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)
    }
}
