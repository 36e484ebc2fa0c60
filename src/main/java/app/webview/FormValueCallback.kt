/*
 * Collects one form field value from a JavaScript evaluation result into a shared list. When the
 * callback for the last key runs, it saves the whole list for the URL.
 */
package app.webview

import android.webkit.ValueCallback
import li.yapp.sdk.core.domain.entity.WebFormAutoCompleteSetting
import li.yapp.sdk.fragment.webview.FormSettingsSaveRequest
import li.yapp.sdk.fragment.webview.YLCustomDetailFragment

/**
 * formData is shared by the callbacks for every key. index is this key's position in keys.
 */
class FormValueCallback(
    private val formData: ArrayList<WebFormAutoCompleteSetting.Item.Field>,
    private val key: String,
    private val index: Int,
    private val keys: Array<String>,
    private val webViewClient: YLCustomDetailFragment.BaseWebViewClient,
    private val url: String,
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        var v = value
        // The raw result arrives as a quoted JSON string, so "\"abc\"" becomes abc. Inner escapes
        // are left untouched.
        if (v.startsWith("\"") && v.endsWith("\"")) {
            v = v.substring(1, v.length - 1)
        }
        // Empty results and the literal null are skipped, so that key adds no field.
        if (v.isNotEmpty() && v != "null") {
            formData.add(WebFormAutoCompleteSetting.Item.Field(key, v))
        }
        // Save once the value for the last key has arrived
        if (index == keys.size - 1 && formData.size > 0) {
            webViewClient.settings.saveSettings(FormSettingsSaveRequest(url, formData))
        }
    }
}
