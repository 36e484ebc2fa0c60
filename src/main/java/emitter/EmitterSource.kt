package emitter

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Emits the value it was made with (nothing for null), then completes.
class EmitterSource(private val value: Any?) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        value?.let { emitter.onNext(it) }
        emitter.onComplete()
    }
}
