/*
 * Builds a Button appearance by combining the background, border and text mappers with its own
 * dimension keys, all read under one parent prefix such as linkButton.
 */
package li.yapp.sdk.features.atom.data.api.mapper

import li.yapp.sdk.core.domain.util.Dp
import li.yapp.sdk.features.atom.domain.entity.appearance.Button

/**
 * Its own keys and the delegated background and border keys all sit under paramName, so
 * "linkButton" reads "linkButton.radius" and "linkButton.border.color". Absent dimensions become 0
 * dp and absent hidden flags become false. toBoolean treats any text other than "true", ignoring
 * case, as false.
 */
internal class ButtonAppearanceMapper(
    val backgroundMapper: BackgroundAppearanceMapper,
    val borderMapper: BorderAppearanceMapper,
    val textMapper: TextAppearanceMapper
) : AppearanceMapper {

    /**
     * Button 型のオブジェクトへマッピングします。
     * @param appearanceMap マッピングしたい attribute 群を key-value で格納した Map
     * @param paramName マッピングしたい attribute 群の親となる要素名
     */
    fun mapToButton(appearanceMap: Map<String, String>, paramName: String) = Button(
        background = backgroundMapper.mapToBackground(
            appearanceMap = appearanceMap,
            paramName = paramName
        ),

        border = borderMapper.mapToBorder(
            appearanceMap = appearanceMap,
            paramName = paramName
        ),

        margin  = getRectDp(appearanceMap, "$paramName.margin"),
        padding = getRectDp(appearanceMap, "$paramName.padding"),

        radius          = Dp(appearanceMap["$paramName.radius"]?.toFloat() ?: 0f),
        shadowElevation = Dp(appearanceMap["$paramName.shadow.elevation"]?.toFloat() ?: 0f),
        gap = Dp(appearanceMap["$paramName.gap.x"]?.toFloat() ?: 0f),

        // ボタンのテキストは 1 行に固定する
        text  = textMapper.mapToText(appearanceMap, paramName).copy(maxLines = 1),
        isTextHidden  = appearanceMap["$paramName.text.hidden"]?.toBoolean() ?: false,
        isImageHidden = appearanceMap["$paramName.image.hidden"]?.toBoolean() ?: false
    )
}
