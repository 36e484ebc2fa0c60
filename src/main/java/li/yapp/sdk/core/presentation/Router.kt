package li.yapp.sdk.core.presentation

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.Fragment
import javax.inject.Inject
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink

/**
 * Finds the screen for a link: a JSON link whose path has one of the route names below opens that
 * fragment. Each screen adds its route here.
 */
class Router @Inject constructor() {

    private val routes: Map<String, Class<out Fragment>> = mapOf(
        "customdetail" to li.yapp.sdk.fragment.webview.YLCustomDetailFragment::class.java,
        "pointcard" to li.yapp.sdk.features.point2.presentation.view.YLPointCardFragment::class.java,
        "photoframe" to li.yapp.sdk.features.photoframe.presentation.view.YLPhotoFrameFragment::class.java,
        "homevertical" to li.yapp.sdk.features.animationlayout.presentation.view.YLHomeVerticalFragment::class.java,
        "productdetail" to li.yapp.sdk.features.catalog.presentation.view.YLProductDetailVerticalFragment::class.java,
    )

    fun resolveFragment(activity: Activity, href: String, type: String?): Fragment? {
        if (type != null && type != JSON) return null
        val segments = Uri.parse(href).pathSegments
        return routes.entries.firstOrNull { it.key in segments }?.value?.getDeclaredConstructor()?.newInstance()
    }

    fun redirect(activity: Activity, href: String, type: String?) {
        YLRedirectConfig.from(activity).fakeEntry(YLLink(href, type)).redirect()
    }

    companion object {
        const val JSON = "application/json"
    }
}
