package li.yapp.sdk.features.point2.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import li.yapp.sdk.features.point2.data.api.YLPointCardJSON
import li.yapp.sdk.model.gson.YLLink

/**
 * The point card: what it shows (background images), where it leads (screen), and the screen
 * brightness, raised while the card is shown so that its code can be read.
 */
class YLPointCardViewModel : ViewModel() {

    class Link(val url: String)

    sealed class Screen {
        class NotLoggedIn(val errorMessage: String, val authInfo: YLLink) : Screen()
        class FullScreen(val link: Link) : Screen()
        class BottomSheet(val link: Link) : Screen()
        class AppLaunch(val link: Link) : Screen()
        class Exit(val immediately: Boolean) : Screen()
    }

    enum class BrightnessState { NORMAL, HIGH }

    private val _screen = MutableLiveData<Screen?>()
    val screen: LiveData<Screen?> = _screen
    private val _brightness = MutableLiveData<BrightnessState>()
    val brightness: LiveData<BrightnessState> = _brightness
    private val _images = MutableLiveData<List<String>>()
    val images: LiveData<List<String>> = _images

    private var cardLink: YLLink? = null

    fun onLoaded(json: YLPointCardJSON, isLoggedIn: Boolean) {
        val login = json.feed.link.firstOrNull { it._rel == "login" }
        if (login != null && !isLoggedIn) {
            _screen.value = Screen.NotLoggedIn(json.feed.errorMessage, login)
            return
        }
        _images.value = json.feed.entry.mapNotNull { it.content._src }
        cardLink = json.feed.entry.firstOrNull()?.link?.firstOrNull()
        _brightness.value = BrightnessState.HIGH
    }

    fun onCardClick() {
        val link = cardLink ?: return
        val target = Link(link._href ?: return)
        _screen.value = when (link._rel) {
            "fullscreen" -> Screen.FullScreen(target)
            "bottomsheet" -> Screen.BottomSheet(target)
            else -> Screen.AppLaunch(target)
        }
    }

    fun onClose(immediately: Boolean) {
        _brightness.value = BrightnessState.NORMAL
        _screen.value = Screen.Exit(immediately)
    }

    // The screen event has been acted on; it is not repeated to a new observer.
    fun onTransitionFinished() {
        _screen.value = null
    }
}
