package li.yapp.sdk.model

import androidx.fragment.app.Fragment
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON

/** An item of the "More" list: its title and icon, and the screen that opens its tabbar entry. */
class YLRouteitem(
    val title: String,
    val iconPath: String,
    val fragmentClass: Class<out Fragment>,
    val entry: YLTabbarJSON.Entry,
) {
    /** The entry's place in the tabbar. */
    var position = -1
}
