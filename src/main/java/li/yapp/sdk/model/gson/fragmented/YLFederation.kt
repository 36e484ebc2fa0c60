package li.yapp.sdk.model.gson.fragmented

/** A service the app is federated with, and the app's id there. */
class YLFederation(val name: String, val id: String) {
    enum class Name(val value: String) { KARTE("karte") }
}
