package li.yapp.sdk.features.atom.data.api.mapper

import li.yapp.sdk.core.domain.util.Dp
import li.yapp.sdk.core.domain.util.RectDp
import li.yapp.sdk.core.domain.util.SizeDp

/**
 * Keys are always "$paramName.<field>", for example "margin.left". Missing keys default to 0 dp. A
 * value that is present but not a number makes toFloat throw NumberFormatException.
 */
internal interface AppearanceMapper {

    /**
     * RectDp 型のオブジェクトへマッピングします。
     * @param appearanceMap マッピングしたい attribute 群を key-value で格納した Map
     * @param paramName マッピングしたい attribute 群の親となる要素名
     */
    fun getRectDp(appearanceMap: Map<String, String>, paramName: String) = RectDp(
        left   = Dp(appearanceMap["$paramName.left"]?.toFloat() ?: 0f),
        top    = Dp(appearanceMap["$paramName.top"]?.toFloat() ?: 0f),
        right  = Dp(appearanceMap["$paramName.right"]?.toFloat() ?: 0f),
        bottom = Dp(appearanceMap["$paramName.bottom"]?.toFloat() ?: 0f)
    )


    /**
     * SizeDp 型のオブジェクトへマッピングします。
     * @param appearanceMap マッピングしたい attribute 群を key-value で格納した Map
     * @param paramName マッピングしたい attribute 群の親となる要素名
     */
    fun getSizeDp(appearanceMap: Map<String, String>, paramName: String) = SizeDp(
        x = Dp(appearanceMap["$paramName.x"]?.toFloat() ?: 0f),
        y = Dp(appearanceMap["$paramName.y"]?.toFloat() ?: 0f),
    )
}
