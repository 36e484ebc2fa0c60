/*
 * Maps flat attribute maps into the appearance entities for four block kinds: grid, horizontal
 * scroll, title, and title with button. Each method reads unprefixed block keys for margin,
 * padding, radius and shadow elevation. Background and border go to the injected mappers, which
 * therefore see an empty prefix. The two-map methods keep block keys and item keys apart: the item
 * map supplies item width, main text and the link button, each under its own prefix. The mappers
 * hold no state, so calls can come in any order, and each result depends only on its input maps.
 */
package li.yapp.sdk.features.atom.data.api.mapper

import li.yapp.sdk.core.domain.util.Dp
import li.yapp.sdk.features.atom.domain.entity.appearance.GridBlockAppearance
import li.yapp.sdk.features.atom.domain.entity.appearance.HorizontalScrollBlockAppearance
import li.yapp.sdk.features.atom.domain.entity.appearance.TitleBlockAppearance
import li.yapp.sdk.features.atom.domain.entity.appearance.TitleButtonBlockAppearance

/**
 * Every numeric key missing from its map falls back to 0 dp, except colLength, which defaults to
 * 1, and itemWidth, which defaults to 1f. A present but non-numeric value throws
 * NumberFormatException from toInt or toFloat. The grid reads gap as a two-axis size from gap.x
 * and gap.y, while horizontal scroll and title-button use only gap.x as one Dp. For example, a
 * grid map holding only colLength=3 and margin.left=8 yields 3 columns, an 8 dp left margin and
 * zero for every other inset, radius and elevation. The delegates add a white background and a
 * transparent border.
 */
internal class BlockAppearanceMapper(
    val backgroundMapper: BackgroundAppearanceMapper,
    val borderMapper: BorderAppearanceMapper,
    val textMapper: TextAppearanceMapper,
    val buttonMapper: ButtonAppearanceMapper
) : AppearanceMapper {

    /**
     * GridBlockAppearance 型のオブジェクトへマッピングします。
     * @param appearanceMap マッピングしたい attribute 群を key-value で格納した Map
     */
    fun mapToGridBlockAppearance(appearanceMap: Map<String, String>) = GridBlockAppearance(
        background         = backgroundMapper.mapToBackground(appearanceMap),
        border             = borderMapper.mapToBorder(appearanceMap),

        colLength = appearanceMap["colLength"]?.toInt() ?: 1,

        gap     = getSizeDp(appearanceMap, "gap"),
        margin  = getRectDp(appearanceMap, "margin"),
        padding = getRectDp(appearanceMap, "padding"),

        radius = Dp(appearanceMap["radius"]?.toFloat() ?: 0f),

        shadowElevation = Dp(appearanceMap["shadow.elevation"]?.toFloat() ?: 0f)

    )

    /**
     * HorizontalScrollBlockAppearance 型のオブジェクトへマッピングします。
     * @param blockAppearanceMap マッピングしたい attribute 群の block に関する key-value が格納された Map
     * @param itemAppearanceMap マッピングしたい attribute 群の item に関する key-value が格納された Map
     */
    fun mapToHorizontalScrollAppearance(
        blockAppearanceMap: Map<String, String>,
        itemAppearanceMap: Map<String, String>
    ) = HorizontalScrollBlockAppearance(
        background = backgroundMapper.mapToBackground(blockAppearanceMap),
        border     = borderMapper.mapToBorder(blockAppearanceMap),

        gap = Dp(blockAppearanceMap["gap.x"]?.toFloat() ?: 0f),

        margin  = getRectDp(blockAppearanceMap, "margin"),
        padding = getRectDp(blockAppearanceMap, "padding"),

        radius          = Dp(blockAppearanceMap["radius"]?.toFloat() ?: 0f),
        shadowElevation = Dp(blockAppearanceMap["shadow.elevation"]?.toFloat() ?: 0f),

        itemWidth = itemAppearanceMap["width"]?.toFloat() ?: 1f,
    )

    /**
     * TitleBlockAppearance 型のオブジェクトへマッピングします。
     * @param blockAppearanceMap マッピングしたい attribute 群の block に関する key-value が格納された Map
     * @param itemAppearanceMap マッピングしたい attribute 群の item に関する key-value が格納された Map
     */
    fun mapToTitleBlockAppearance(
        blockAppearanceMap: Map<String, String>,
        itemAppearanceMap: Map<String, String>
    ) = TitleBlockAppearance(
        background = backgroundMapper.mapToBackground(blockAppearanceMap),
        border     = borderMapper.mapToBorder(blockAppearanceMap),

        margin  = getRectDp(blockAppearanceMap, "margin"),
        padding = getRectDp(blockAppearanceMap, "padding"),

        radius          = Dp(blockAppearanceMap["radius"]?.toFloat() ?: 0f),
        shadowElevation = Dp(blockAppearanceMap["shadow.elevation"]?.toFloat() ?: 0f),

        mainText = textMapper.mapToText(itemAppearanceMap, "mainText")
    )

    /**
     * TitleButtonBlockAppearance 型のオブジェクトへマッピングします。
     * @param blockAppearanceMap マッピングしたい attribute 群の block に関する key-value が格納された Map
     * @param itemAppearanceMap マッピングしたい attribute 群の item に関する key-value が格納された Map
     */
    fun mapToTitleButtonBlockAppearance(
        blockAppearanceMap: Map<String, String>,
        itemAppearanceMap: Map<String, String>
    ) = TitleButtonBlockAppearance(
        background = backgroundMapper.mapToBackground(blockAppearanceMap),
        border     = borderMapper.mapToBorder(blockAppearanceMap),

        margin  = getRectDp(blockAppearanceMap, "margin"),
        padding = getRectDp(blockAppearanceMap, "padding"),

        radius          = Dp(blockAppearanceMap["radius"]?.toFloat() ?: 0f),
        shadowElevation = Dp(blockAppearanceMap["shadow.elevation"]?.toFloat() ?: 0f),

        gap = Dp(blockAppearanceMap["gap.x"]?.toFloat() ?: 0f),

        mainText   = textMapper.mapToText(itemAppearanceMap, "mainText"),
        linkButton = buttonMapper.mapToButton(itemAppearanceMap, "linkButton"),
    )
}
