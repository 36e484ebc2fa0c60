/*
 * Converts a parsed scroll menu response into a ScrollMenuData entity. mapToEntity first gathers
 * feed-level category settings into a key-to-term map. It then builds one item per non-null entry,
 * with colors read from that entry's own categories. Last, it turns the map into menu and
 * indicator settings scaled by screen density.
 */
package li.yapp.sdk.features.scrollmenu.data.api.mapper

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri

import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.features.scrollmenu.data.api.YLScrollMenuJSON
import li.yapp.sdk.features.scrollmenu.domain.entity.ScrollMenuData
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.util.YLStringUtil

class ScrollMenuDataMapper(private val context: Context) {
    /**
     * jsonをモデルに変換する
     * @param json model
     */
    fun mapToEntity(json: YLScrollMenuJSON): ScrollMenuData {
        val density = YLApplication.getDensity(context)
        val params: MutableMap<String, String?> = mutableMapOf()
        json.feed.category.forEach {
            // Only categories whose scheme URI has a fragment count; for example, the fragment
            // "!/scrollmenu?height" yields the key "height", and any other prefix is skipped.
            val frag = Uri.parse(it.scheme).fragment ?: return@forEach
            val key = when {
                frag.startsWith("!/appearance?") -> frag.substring("!/appearance?".length)
                frag.startsWith("!/scrollmenu?") -> frag.substring("!/scrollmenu?".length)
                else -> return@forEach
            }
            // A later category with the same key overwrites an earlier one, and a null term reads
            // as absent below.
            params[key] = it.term
        }

        val id: String = json.feed.id
        val title: String = json.feed.title ?: ""
        val items = json.feed.entry.filterNotNull().map {
            ScrollMenuData.Item(
                id = it.id,
                title = it.title,
                iconPath = it.content._src,
                iconFilterType = it.content.filterType,
                colors = ScrollMenuData.Item.Colors(
                    normalTab = ScrollMenuData.Item.Colors.TabColors(
                        titleColor = parseAppearanceColor(it, "title-color"),
                        iconColor = parseAppearanceColor(it, "image-color"),
                        backgroundColor = parseAppearanceColor(it, "background-color")
                    ),
                    selectedTab = ScrollMenuData.Item.Colors.TabColors(
                        titleColor = parseAppearanceColor(it, "selected-title-color"),
                        iconColor = parseAppearanceColor(it, "selected-image-color"),
                        backgroundColor = parseAppearanceColor(it, "selected-background-color")
                    ),
                    indicatorColor = parseAppearanceColor(it, "highlight-color")
                ),
                entry = it
            )
        }

        val settings = ScrollMenuData.Settings(
            menu = ScrollMenuData.Settings.MenuSettings(
                height = ((params["height"]?.toInt() ?: 0) * density).toInt(),
                padding = toRect(YLStringUtil.cssPositionToAndroidPosition(params["padding"], density)),
                textSize = params["text-font-size"]?.toInt() ?: 0
            ),
            indicator = ScrollMenuData.Settings.IndicatorSetting(
                radius = ((params["radius"]?.toInt() ?: 0) * density).toInt(),
                margin = toRect(YLStringUtil.cssPositionToAndroidPosition(params["margin"], density)),
                position = when (params["style"]) {
                    "0" -> ScrollMenuData.Settings.IndicatorSetting.Position.Front
                    else -> ScrollMenuData.Settings.IndicatorSetting.Position.Back
                }
            ),
            enableSwipe = (params["swipeable"] ?: "1") == "1"
        )

        return ScrollMenuData(id, title, items, settings)
    }

    private fun parseAppearanceColor(entry: YLEntry, tag: String): Int {
        // A missing or empty color string returns 0, which is fully transparent. Color.parseColor
        // throws IllegalArgumentException on an unrecognized format.
        entry.category.getCategoryAppearance(context, tag)?.takeIf { it.isNotEmpty() }?.let {
            return Color.parseColor(it)
        }
        return 0
    }

    /**
     * Elements 0 to 3 go to Rect as left, top, right and bottom, and missing ones default to 0, so
     * a short or empty array still yields a Rect.
     */
    private fun toRect(params: IntArray): Rect {
        return Rect(
            params.getOrNull(0) ?: 0,
            params.getOrNull(1) ?: 0,
            params.getOrNull(2) ?: 0,
            params.getOrNull(3) ?: 0
        )
    }
}
