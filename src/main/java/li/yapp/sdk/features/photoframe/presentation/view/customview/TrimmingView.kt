package li.yapp.sdk.features.photoframe.presentation.view.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

// The taken picture, shown at a given size for trimming.
class TrimmingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    fun setSize(width: Int, height: Int) {
        layoutParams = layoutParams.apply {
            this.width = width
            this.height = height
        }
    }
}
