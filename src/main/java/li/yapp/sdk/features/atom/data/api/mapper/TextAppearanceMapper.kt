package li.yapp.sdk.features.atom.data.api.mapper

import android.graphics.Color
import li.yapp.sdk.core.domain.util.Dp
import li.yapp.sdk.features.atom.domain.entity.appearance.Text

/**
 * Text keys are "$paramName.text.<field>": color (default black), font.size (dp, default 14),
 * font.weight ("bold") and maxLines (default unlimited).
 */
internal class TextAppearanceMapper : AppearanceMapper {

    fun mapToText(appearanceMap: Map<String, String>, paramName: String) = Text(
        color = appearanceMap["$paramName.text.color"]?.let { Color.parseColor(it) } ?: Color.BLACK,
        size = Dp(appearanceMap["$paramName.text.font.size"]?.toFloat() ?: 14f),
        isBold = appearanceMap["$paramName.text.font.weight"] == "bold",
        maxLines = appearanceMap["$paramName.text.maxLines"]?.toInt() ?: Int.MAX_VALUE
    )
}
