package li.yapp.sdk.core.domain.entity

// Auto-complete of a web page's form: the values of its fields, kept under the keys that the
// page's feed names (androidCredential).
class WebFormAutoCompleteSetting {

    data class EncryptionSettings(val overrideUrlKey: String, val credentialJsonKey: String)

    class Item {
        data class Field(val key: String, val value: String)
    }
}
