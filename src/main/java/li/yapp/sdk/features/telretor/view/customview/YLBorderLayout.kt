package li.yapp.sdk.features.telretor.view.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import li.yapp.sdk.model.gson.YLMargin
import telretor.predraw.BorderLayoutPreDrawListener

/**
 * A frame that draws a border of its own width on each side, inside its bounds, over its content;
 * the content is padded by the border widths.
 */
class YLBorderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val paint = Paint()
    private var widths = YLMargin()
    private val edges = List(4) { Rect() }
    // The size the edges were laid for; -1 after a border change
    private var edgesWidth = -1
    private var edgesHeight = -1
    private val preDrawListener = BorderLayoutPreDrawListener(this, 0)

    init {
        setWillNotDraw(false)
    }

    fun setBorder(widths: YLMargin, color: Int) {
        this.widths = widths
        paint.color = color
        setPadding(widths.left, widths.top, widths.right, widths.bottom)
        edgesWidth = -1
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        super.onDetachedFromWindow()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        edges.forEach { if (!it.isEmpty) canvas.drawRect(it, paint) }
    }

    companion object {
        // Before a frame: lays the four edges along the current size when it or the border changed
        @JvmStatic
        fun handlePreDraw(layout: YLBorderLayout) {
            val w = layout.width
            val h = layout.height
            if (w == layout.edgesWidth && h == layout.edgesHeight) return
            val b = layout.widths
            layout.edges[0].set(0, 0, b.left, h)
            layout.edges[1].set(0, 0, w, b.top)
            layout.edges[2].set(w - b.right, 0, w, h)
            layout.edges[3].set(0, h - b.bottom, w, h)
            layout.edgesWidth = w
            layout.edgesHeight = h
            layout.invalidate()
        }
    }
}
