/*
 * Builds a Border from dotted attribute keys, made of a parsed color plus four side widths in dp,
 * all read under an optional parent prefix.
 */
package li.yapp.sdk.features.atom.data.api.mapper

import android.graphics.Color
import li.yapp.sdk.core.domain.util.Dp
import li.yapp.sdk.core.domain.util.RectDp
import li.yapp.sdk.features.atom.domain.entity.appearance.Border

internal class BorderAppearanceMapper : AppearanceMapper {

    /**
     * Border 型のオブジェクトへマッピングします。
     * @param appearanceMap マッピングしたい attribute 群を key-value で格納した Map
     * @param paramName マッピングしたい attribute 群の親となる要素名
     */
    fun mapToBorder(appearanceMap: Map<String, String>, paramName: String = ""): Border {
        // With prefix "linkButton" this gives keys such as "linkButton.border.width.left"; with
        // the default empty prefix it gives "border.width.left".
        val keyOf = { key: String ->
            listOf(paramName, key).filter { it.isNotEmpty() }.joinToString(".")
        }
        // Absent keys give a transparent color and zero widths, so a map without border entries
        // draws no visible border.
        return Border(
            color = appearanceMap[keyOf("border.color")]?.let { Color.parseColor(it) } ?: Color.TRANSPARENT,
            width = RectDp(
                left   = Dp(appearanceMap[keyOf("border.width.left")]?.toFloat() ?: 0f),
                top    = Dp(appearanceMap[keyOf("border.width.top")]?.toFloat() ?: 0f),
                right  = Dp(appearanceMap[keyOf("border.width.right")]?.toFloat() ?: 0f),
                bottom = Dp(appearanceMap[keyOf("border.width.bottom")]?.toFloat() ?: 0f)
            )
        )
    }
}
