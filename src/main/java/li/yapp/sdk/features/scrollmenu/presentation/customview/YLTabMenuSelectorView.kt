/*
 * Draws the tab selection background as a filled, rounded rectangle. Setting selectorX or
 * selectorWidth triggers a redraw, while color, radius and margin show up only at the next redraw.
 * onDraw insets the box by the margins and, when it passes the right edge, repeats it shifted left
 * by the view width.
 */
package li.yapp.sdk.features.scrollmenu.presentation.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.properties.Delegates

/**
 * Tabmenuのタブの背景表示に利用するView
 */
internal class YLTabMenuSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 背景表示に利用する四角の幅
    var selectorWidth by Delegates.observable(-1) { _, _, _ -> invalidate() }
    // 背景表示に利用する四角の左上のX座標
    var selectorX by Delegates.observable(-1) { _, _, _ -> invalidate() }

    // 背景表示に利用する色
    var color by Delegates.observable(0) { _, _, newValue -> paint.color = newValue }

    // 背景表示に利用する四角の角丸の半径
    var radius = 0

    // 背景表示に利用する四角のthis.viewからのマージン left,top,right,bottom
    var margin = IntArray(4)

    /**
     * View背景をマージンで取り囲んだときの中の箱の大きさをマージンを介して指定する
     *
     * @param left 左マージン
     * @param top 上マージン
     * @param right 右マージン
     * @param bottom 下マージン
     */
    fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        // onDraw reads indices 0 to 3 as left, top, right and bottom.
        margin = intArrayOf(left, top, right, bottom)
    }

    val paint = Paint().apply {
        style = Paint.Style.FILL
        // Assigning color replaces this default, alpha included.
        setARGB(176, 0, 0, 0)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // With selectorX 100, selectorWidth 200 and all margins 8, the box spans x 108 to 292.
        val tabRectLeft = selectorX + margin[0]
        val tabRectTop = margin[1]
        val tabRectRight = selectorX + selectorWidth - margin[2]
        val tabRectBottom = height - margin[3]
        val roundRect = RectF(
            tabRectLeft.toFloat(),
            tabRectTop.toFloat(),
            tabRectRight.toFloat(),
            tabRectBottom.toFloat()
        )
        canvas.drawRoundRect(roundRect, radius.toFloat(), radius.toFloat(), paint)

        // 画面をまたいでいる場合に画面の左側に表示する四角
        val canvasWidth = width
        // With width 1080, selectorX 1000, selectorWidth 200 and no margins, right is 1200, so
        // wideDiff is 120 and the copy spans -80 to 120, showing the 120 pixels cut off on the
        // right.
        if (tabRectRight > canvasWidth) {
            val wideDiff = tabRectRight - canvasWidth
            val leftRoundRect = RectF(
                (tabRectLeft - canvasWidth).toFloat(),
                tabRectTop.toFloat(),
                wideDiff.toFloat(),
                tabRectBottom.toFloat()
            )
            canvas.drawRoundRect(leftRoundRect, radius.toFloat(), radius.toFloat(), paint)
        }
    }
}
