/*
 * Keeps a CardView's corner radius at a fixed fraction of its shorter side, and works this out
 * again before each draw.
 */
package ui

import android.view.ViewTreeObserver
import androidx.cardview.widget.CardView
import kotlin.math.min

class CardCornerRadiusListener(val card: CardView, val cornerPercent: Float) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // 短辺に対する割合でコーナー半径を決める
        val cornerRadius: Float = min(card.width, card.height).toFloat() * cornerPercent
        // For a 200 by 100 card with 0.5, the radius is 50. It is set only when the value changes.
        if (card.radius != cornerRadius) {
            card.radius = cornerRadius
        }
        // Returning true lets the current draw go ahead.
        return true
    }
}
