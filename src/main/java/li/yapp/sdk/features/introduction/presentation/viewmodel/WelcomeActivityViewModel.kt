package li.yapp.sdk.features.introduction.presentation.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import li.yapp.sdk.model.gson.YLLink

/**
 * The welcome (introduction) shown once, before the app's first start: the tabbar's link with
 * rel "introduction". Without one, or once it has been seen, the app starts at once.
 */
class WelcomeActivityViewModel : ViewModel() {

    sealed class Welcome {
        class Introduction(val link: YLLink) : Welcome()
        object Start : Welcome()
        object NoNetwork : Welcome()
    }

    // Where it is kept that the introduction has been seen.
    lateinit var preferences: SharedPreferences
    private val _welcome = MutableLiveData<Welcome>()
    val welcome: LiveData<Welcome> = _welcome

    fun handleLinks(links: List<YLLink>, networkAvailable: Boolean) {
        val introduction = links.firstOrNull { it._rel == "introduction" }
        _welcome.value = when {
            introduction == null || preferences.getBoolean(SEEN, false) -> Welcome.Start
            !networkAvailable -> Welcome.NoNetwork
            else -> Welcome.Introduction(introduction)
        }
    }

    fun onStart() {
        preferences.edit().putBoolean(SEEN, true).apply()
        _welcome.value = Welcome.Start
    }

    companion object {
        private const val SEEN = "seen"
    }
}
