package li.yapp.sdk.support

import androidx.fragment.app.Fragment
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.model.YLRouteitem
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON

/** Builds the "More" list's items from tabbar entries. */
object YLPreviewMore {

    @JvmStatic
    fun createRootItem(title: String, iconPath: String, fragmentClass: Class<out Fragment>, entry: YLTabbarJSON.Entry) =
        YLRouteitem(title, iconPath, fragmentClass, entry)

    /** Gives each item its entry's place in the app's tabbar. */
    @JvmStatic
    fun settingItems(application: YLApplication, items: MutableList<YLRouteitem>) {
        val entries = application.tabbarJson?.feed?.entry ?: return
        items.forEach { item -> item.position = entries.indexOfFirst { it === item.entry } }
    }
}
