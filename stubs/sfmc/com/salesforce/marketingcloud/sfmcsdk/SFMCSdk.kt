// Stands in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud:sfmcsdk): only
// the members the app calls. The identity keeps the profile id it is given, as the SDK does.
package com.salesforce.marketingcloud.sfmcsdk

class SFMCSdk {
    val identity = Identity()

    class Identity {
        private var id: String? = null
        val profileId: String? get() = id

        fun setProfileId(profileId: String) {
            id = profileId
        }
    }
}

fun interface SFMCSdkReadyListener {
    fun ready(sfmcSdk: SFMCSdk)
}
