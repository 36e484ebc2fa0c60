/*
 * A TextureView that, once given an aspect ratio, measures itself to the largest size of that
 * ratio fitting the width and height it is offered; until then it measures like a plain
 * TextureView.
 */
package li.yapp.sdk.features.photoframe.presentation.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View

// A camera preview that keeps the camera's aspect ratio within the space it is given.
class AutoFitTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextureView(context, attrs) {

    private var ratioWidth = 0
    private var ratioHeight = 0

    /**
     * Requesting layout makes the new ratio take effect on the next measure.
     */
    fun setAspectRatio(width: Int, height: Int) {
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        // A zero in either part keeps the default measure and avoids dividing by zero.
        if (ratioWidth == 0 || ratioHeight == 0) return
        // For a 1280:720 ratio in 1000 x 1000, 1000 < 1000 * 1280 / 720 = 1777, so the size
        // becomes 1000 x 562, integer division rounding down.
        if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth)
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height)
        }
    }
}
