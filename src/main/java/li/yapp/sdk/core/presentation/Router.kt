package li.yapp.sdk.core.presentation

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.Fragment
import javax.inject.Inject
import li.yapp.sdk.features.checkin.presentation.view.YLGPSCheckinFragment
import li.yapp.sdk.features.favorite.presentation.YLFavoriteFragment
import li.yapp.sdk.features.legal.presentation.YLLegalFragment
import li.yapp.sdk.fragment.YLStampcardFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink

/**
 * Finds the screen for a link: a JSON link whose path has one of the route names below opens that
 * fragment. Each screen adds its route here.
 */
class Router @Inject constructor() {

    private val routes: Map<String, Class<out Fragment>> = mapOf(
        "stampcard" to YLStampcardFragment::class.java,
        "favorite" to YLFavoriteFragment::class.java,
        "legal" to YLLegalFragment::class.java,
        "checkin" to YLGPSCheckinFragment::class.java,
    )

    fun resolveFragment(activity: Activity, href: String, type: String?): Fragment? {
        if (type != null && type != JSON) return null
        val segments = Uri.parse(href).pathSegments
        return routes.entries.firstOrNull { it.key in segments }?.value?.getDeclaredConstructor()?.newInstance()
    }

    fun redirect(activity: Activity, href: String, type: String?) {
        YLRedirectConfig.from(activity).fakeEntry(YLLink(href, type)).redirect()
    }

    fun redirect(activity: Activity, uri: Uri, type: String?) = redirect(activity, uri.toString(), type)

    companion object {
        const val JSON = "application/json"
    }
}
