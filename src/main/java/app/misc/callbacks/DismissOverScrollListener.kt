package app.misc.callbacks

import android.view.View
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import me.everything.android.ui.overscroll.IOverScrollDecor
import me.everything.android.ui.overscroll.IOverScrollUpdateListener

/**
 * The constructor used decides which callback works, and calling the other one fails its casts.
 */
class DismissOverScrollListener : SynchronizationGuard.CriticalSection<Any?>, IOverScrollUpdateListener {
    val lastOffset: Int
    private val target: Any
    private val payload: Any

    constructor(lastOffset: Int, onDismiss: () -> Unit, views: Array<View>) {
        this.lastOffset = lastOffset
        target = onDismiss
        payload = views
    }

    constructor(uploader: Uploader, transportContext: TransportContext, attemptNumber: Int) {
        target = uploader
        payload = transportContext
        // Here lastOffset holds the attempt number, and execute passes it on plus one, so attempt
        // 2 becomes 3.
        lastOffset = attemptNumber
    }

    override fun execute(): Any? {
        val uploader = target as Uploader
        val transportContext = payload as TransportContext
        uploader.d.a(transportContext, lastOffset + 1)
        return null
    }

    override fun onOverScrollUpdate(decor: IOverScrollDecor?, state: Int, offset: Float) {
        val onDismiss = target as () -> Unit
        val views = payload as Array<View>
        // Only an offset past lastOffset dismisses, and the views stay unmoved. At or below it
        // they follow the offset.
        if(lastOffset < offset) {onDismiss()}
        else {
            views.forEach { view ->
                view.translationY = offset
            }
        }
    }
}
