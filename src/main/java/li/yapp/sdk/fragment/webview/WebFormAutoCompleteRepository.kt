package li.yapp.sdk.fragment.webview

import android.content.Context
import li.yapp.sdk.core.domain.entity.WebFormAutoCompleteSetting
import li.yapp.sdk.util.YLGsonUtil

/**
 * Keeps a page's form values in the app's preferences, under the keys that the feed's
 * androidCredential names: the page url under overrideUrlKey, the fields as JSON under
 * credentialJsonKey. Without those keys nothing is kept.
 */
class WebFormAutoCompleteRepository(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private var encryptionSettings: WebFormAutoCompleteSetting.EncryptionSettings? = null

    fun setEncryptionSettings(settings: WebFormAutoCompleteSetting.EncryptionSettings) {
        encryptionSettings = settings
    }

    fun saveSettings(request: FormSettingsSaveRequest) {
        val keys = encryptionSettings ?: return
        preferences.edit()
            .putString(keys.overrideUrlKey, request.url)
            .putString(keys.credentialJsonKey, YLGsonUtil.gson().toJson(request.fields))
            .apply()
    }

    companion object {
        const val PREFERENCES = "web_form_auto_complete"
    }
}
