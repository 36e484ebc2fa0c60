/*
 * On each over-scroll update, either calls onDismiss once offset exceeds lastOffset, or moves
 * every given view along with the drag by setting its translationY to the offset.
 */
package app.misc.callbacks

import android.view.View
import me.everything.android.ui.overscroll.IOverScrollDecor
import me.everything.android.ui.overscroll.IOverScrollUpdateListener

class DismissOverScrollListener : IOverScrollUpdateListener {
    val lastOffset: Int
    private val onDismiss: () -> Unit
    private val views: Array<View>

    constructor(lastOffset: Int, onDismiss: () -> Unit, views: Array<View>) {
        this.lastOffset = lastOffset
        this.onDismiss = onDismiss
        this.views = views
    }

    override fun onOverScrollUpdate(decor: IOverScrollDecor?, state: Int, offset: Float) {
        // The comparison is strict. With lastOffset 200, an offset of 200 still translates, while
        // 200.5 dismisses; onDismiss runs again on every later update past the threshold.
        if(lastOffset < offset) {onDismiss()}
        else {
            views.forEach { view ->
                view.translationY = offset
            }
        }
    }
}
