/*
 * Tests two behaviours of YLCustomDetailFragment.BaseWebViewClient under Robolectric. The first is
 * how FormValueCallback writes collected form values into the auto-complete preferences. The
 * second is how an SSL error becomes a dialog whose buttons proceed or cancel the handler. Clients
 * are built on a repository over the same preferences file the test reads, so each assertion sees
 * exactly what the client stored.
 */
package app.webview

import android.app.AlertDialog
import android.content.Context
import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import li.yapp.sdk.R
import li.yapp.sdk.core.domain.entity.WebFormAutoCompleteSetting
import li.yapp.sdk.fragment.webview.WebFormAutoCompleteRepository
import li.yapp.sdk.fragment.webview.YLCustomDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CustomDetailWebTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The file is opened by WebFormAutoCompleteRepository.PREFERENCES, so the test reads the
     * stored keys directly instead of through the repository.
     */
    private val preferences = context.getSharedPreferences(WebFormAutoCompleteRepository.PREFERENCES, Context.MODE_PRIVATE)

    /**
     * With keys true, the repository gets encryption settings naming member_url and member_form as
     * the preference keys. With false it has none, and the first test expects nothing to be saved
     * then.
     */
    private fun client(keys: Boolean) = YLCustomDetailFragment.BaseWebViewClient(Fragment(), WebFormAutoCompleteRepository(context).apply {
        if (keys) setEncryptionSettings(WebFormAutoCompleteSetting.EncryptionSettings("member_url", "member_form"))
    })

    @Test
    fun formValuesAreSavedUnquotedAfterTheLastKeyOnlyWithTheFeedsKeys() {
        val keys = arrayOf("name", "mail")
        val fields = ArrayList<WebFormAutoCompleteSetting.Item.Field>()
        val client = client(true)
        // Index 0 of two keys is not the last, so nothing is stored yet. The received JS value
        // still carries its JSON quotes, which the stored entry later shows stripped.
        FormValueCallback(fields, "name", 0, keys, client, "https://h/form").onReceiveValue("\"taro\"")
        assertNull(preferences.getString("member_form", null))
        // Index 1 is the last key, so this call writes the URL and the list. The "null" result
        // adds no entry, which leaves only the name pair in the JSON.
        FormValueCallback(fields, "mail", 1, keys, client, "https://h/form").onReceiveValue("null")
        assertEquals("https://h/form", preferences.getString("member_url", null))
        assertEquals("[{\"key\":\"name\",\"value\":\"taro\"}]", preferences.getString("member_form", null))

        // The file is cleared so the next check cannot pass on leftovers from the first half.
        preferences.edit().clear().commit()
        // A client without encryption settings stores no form list, even on the last key with a
        // real value.
        FormValueCallback(ArrayList(), "mail", 1, keys, client(false), "https://h/form").onReceiveValue("\"a@b\"")
        assertFalse(preferences.contains("member_form"))
    }

    @Test
    fun certificateErrorAsksAndProceedsOrCancels() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        // The fragment is attached to a live activity so the client has a context in which to show
        // its dialog.
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        val answers = mutableListOf<String>()
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers.add("proceed") }
            override fun cancel() { answers.add("cancel") }
        }
        val error = SslError(SslError.SSL_EXPIRED, SslCertificate("h", "i", Date(0), Date(0)), "https://h/")
        val client = YLCustomDetailFragment.BaseWebViewClient(fragment, WebFormAutoCompleteRepository(activity))
        // The same client and handler go through two rounds, proceed then cancel. Each click must
        // also close the dialog, and the final list proves each button reached the handler once
        // and in order.
        for (button in listOf(R.id.ssl_proceed, R.id.ssl_cancel)) {
            // A null WebView is passed, so this path must work without one.
            client.onReceivedSslError(null, handler, error)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<Button>(button).performClick()
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf("proceed", "cancel"), answers)
    }
}
