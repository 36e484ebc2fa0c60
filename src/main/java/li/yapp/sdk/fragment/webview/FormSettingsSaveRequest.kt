package li.yapp.sdk.fragment.webview

import li.yapp.sdk.core.domain.entity.WebFormAutoCompleteSetting

// The form values of the page at url, to be kept for auto-complete.
data class FormSettingsSaveRequest(val url: String, val fields: ArrayList<WebFormAutoCompleteSetting.Item.Field>)
