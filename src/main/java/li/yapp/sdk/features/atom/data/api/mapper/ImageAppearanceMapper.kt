/*
 * Builds an Image appearance from dotted keys under a given prefix: a width fraction, an aspect
 * ratio, a trim mode and a placeholder color.
 */
package li.yapp.sdk.features.atom.data.api.mapper

import android.graphics.Color
import li.yapp.sdk.core.domain.util.Ratio
import li.yapp.sdk.features.atom.domain.entity.appearance.Image

internal class ImageAppearanceMapper : AppearanceMapper {

    /**
     * Image 型のオブジェクトへマッピングします。
     * @param appearanceMap マッピングしたい attribute 群を key-value で格納した Map
     * @param paramName マッピングしたい attribute 群の親となる要素名
     */
    fun mapToImage(appearanceMap: Map<String, String>, paramName: String): Image {
        // Width defaults to 1.0, any trim value other than circumscribed yields Inscribed, and a
        // missing placeholder color is white.
        return Image(
            width = appearanceMap["$paramName.width"]?.toFloat() ?: 1.0f,
            aspectRatio = when(val aspectRatio = appearanceMap["$paramName.aspectRatio"]) {
                // An absent ratio reaches the elvis below and becomes 1:1, while "auto" selects
                // Ratio.AUTO.
                null     -> null
                "auto"   -> Ratio.AUTO
                else     -> aspectRatio.split(":").let {
                    // A value such as "16:9" splits into width 16 and height 9; a value without a
                    // colon throws IndexOutOfBoundsException on it[1].
                    Ratio(aspectRatioW = it[0].toFloat(), aspectRatioH = it[1].toFloat())
                }
            }?: Ratio(1f, 1f),
            trimType = when(appearanceMap["$paramName.trim.type"]) {
                "inscribed" -> Image.TrimType.Inscribed
                "circumscribed" -> Image.TrimType.Circumscribed
                else -> Image.TrimType.Inscribed
            },
            noImageColor = appearanceMap["$paramName.noImage.backgroundColor"]?.let { Color.parseColor(it) } ?: Color.WHITE
        )
    }
}
