/*
 * Turns a flat map of dotted attribute keys into a Background with a parsed color and an image
 * Uri, both read under an optional parent prefix.
 */
package li.yapp.sdk.features.atom.data.api.mapper

import android.graphics.Color
import android.net.Uri
import li.yapp.sdk.features.atom.domain.entity.appearance.Background

internal class BackgroundAppearanceMapper : AppearanceMapper {

    /**
     * Background 型のオブジェクトへマッピングします。
     * @param appearanceMap マッピングしたい attribute 群を key-value で格納した Map
     * @param paramName マッピングしたい attribute 群の親となる要素名
     */
    fun mapToBackground(appearanceMap: Map<String, String>, paramName: String = ""): Background {
        // An empty paramName is dropped before joining, so "" gives "backgroundColor" and "button"
        // gives "button.backgroundColor", with no leading dot.
        val keyOf = { key: String ->
            listOf(paramName, key).filter { it.isNotEmpty() }.joinToString(".")
        }
        return Background(
            color = appearanceMap[keyOf("backgroundColor")]?.let { Color.parseColor(it) } ?: Color.WHITE,
            imageUrl = Uri.parse(appearanceMap[keyOf("backgroundImage.image")].orEmpty())
        )
    }
}
