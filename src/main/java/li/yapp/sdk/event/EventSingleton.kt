package li.yapp.sdk.event

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * App-wide events: screens produce them and others collect them while they are shown.
 */
object EventSingleton {

    class Event {
        private val flow = MutableSharedFlow<Any>()
        val events: SharedFlow<Any> = flow

        suspend fun produceEvent(event: Any) {
            flow.emit(event)
        }
    }

    val savedFavorites = Event()
    val reloadAdvanceCoupon = Event()
    val usedCoupon = Event()
}
