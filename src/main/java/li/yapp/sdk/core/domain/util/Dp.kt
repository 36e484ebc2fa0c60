/*
 * Sizes kept in density-independent units. Int.dp wraps a whole number; for example, 8.dp is
 * Dp(8f).
 */
package li.yapp.sdk.core.domain.util

data class Dp(val value: Float)

val Int.dp: Dp
    get() = Dp(toFloat())

data class RectDp(val left: Dp, val top: Dp, val right: Dp, val bottom: Dp)

data class SizeDp(val x: Dp, val y: Dp)

data class Ratio(val aspectRatioW: Float, val aspectRatioH: Float) {
    companion object {
        // The image keeps its own aspect ratio.
        val AUTO = Ratio(0f, 0f)
    }
}
