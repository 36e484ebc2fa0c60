/*
 * Sets padding and margins given in dp, turning each side into pixels with the screen density.
 */
package li.yapp.sdk.core.presentation.extension

import android.view.View
import android.view.ViewGroup
import li.yapp.sdk.core.domain.util.Dp
import li.yapp.sdk.core.domain.util.RectDp

/**
 * The result is truncated toward zero. For example, 10 dp at density 2.625 is 26.25, which gives
 * 26 px.
 */
private fun View.px(dp: Dp): Int = (dp.value * resources.displayMetrics.density).toInt()

fun View.setPadding(padding: RectDp) {
    setPadding(px(padding.left), px(padding.top), px(padding.right), px(padding.bottom))
}

// A view without layout params yet gets wrap-content margin params.
fun View.setMargin(margin: RectDp) {
    // Params that are not margin params are replaced too, so their width and height become
    // wrap-content.
    val params = layoutParams as? ViewGroup.MarginLayoutParams
        ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.setMargins(px(margin.left), px(margin.top), px(margin.right), px(margin.bottom))
    // Assigning the params back makes the view lay out again with the new margins.
    layoutParams = params
}
