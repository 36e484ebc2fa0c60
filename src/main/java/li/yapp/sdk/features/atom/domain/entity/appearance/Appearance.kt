/*
 * Value types for the appearance of atoms, compared by value as data classes. Colors are packed
 * ARGB ints, the form Color.parseColor gives, and lengths are Dp, RectDp or SizeDp. The block
 * appearances reuse Background, Border and Text, and a title-button block adds a Button.
 */
package li.yapp.sdk.features.atom.domain.entity.appearance

import android.net.Uri
import li.yapp.sdk.core.domain.util.Dp
import li.yapp.sdk.core.domain.util.Ratio
import li.yapp.sdk.core.domain.util.RectDp
import li.yapp.sdk.core.domain.util.SizeDp

data class Background(val color: Int, val imageUrl: Uri)

data class Border(val color: Int, val width: RectDp)

/**
 * Built by TextAppearanceMapper; maxLines is Int.MAX_VALUE when no limit was set.
 */
data class Text(val color: Int, val size: Dp, val isBold: Boolean, val maxLines: Int)

/**
 * trimType has only two cases, Inscribed and Circumscribed.
 */
data class Image(val width: Float, val aspectRatio: Ratio, val trimType: TrimType, val noImageColor: Int) {
    enum class TrimType { Inscribed, Circumscribed }
}

/**
 * A button's box, text and the two flags that hide its text or its image.
 */
data class Button(
    val background: Background,
    val border: Border,
    val margin: RectDp,
    val padding: RectDp,
    val radius: Dp,
    val shadowElevation: Dp,
    val gap: Dp,
    val text: Text,
    val isTextHidden: Boolean,
    val isImageHidden: Boolean
)

/**
 * A grid block: colLength is an Int and its gap a SizeDp, with a width and a height.
 */
data class GridBlockAppearance(
    val background: Background,
    val border: Border,
    val colLength: Int,
    val gap: SizeDp,
    val margin: RectDp,
    val padding: RectDp,
    val radius: Dp,
    val shadowElevation: Dp
)

/**
 * Like the grid block's box, with one gap and an itemWidth as a plain Float.
 */
data class HorizontalScrollBlockAppearance(
    val background: Background,
    val border: Border,
    val gap: Dp,
    val margin: RectDp,
    val padding: RectDp,
    val radius: Dp,
    val shadowElevation: Dp,
    val itemWidth: Float
)

data class TitleBlockAppearance(
    val background: Background,
    val border: Border,
    val margin: RectDp,
    val padding: RectDp,
    val radius: Dp,
    val shadowElevation: Dp,
    val mainText: Text
)

data class TitleButtonBlockAppearance(
    val background: Background,
    val border: Border,
    val margin: RectDp,
    val padding: RectDp,
    val radius: Dp,
    val shadowElevation: Dp,
    val gap: Dp,
    val mainText: Text,
    val linkButton: Button
)
