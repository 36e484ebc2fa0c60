package li.yapp.sdk.config

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the activation code the app was opened with, once the tabbar names it.
 */
class YLActivationCodeManager(context: Context) {

    val preferences = Preferences(context.getSharedPreferences("activation_code", Context.MODE_PRIVATE))

    class Preferences(private val prefs: SharedPreferences) {
        var activationCode: String
            get() = prefs.getString("activation_code", null) ?: ""
            set(value) = prefs.edit().putString("activation_code", value).apply()
    }
}
