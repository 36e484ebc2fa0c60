/*
 * Passes each received throwable to the held single emitter as an error, whatever value the mode
 * holds, so a failed stream ends that single.
 */
package app.billing

import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer

class ErrorForwarder(private val emitter: SingleEmitter<*>, private val mode: Int) :
    Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(t: Throwable) {
        if (mode == 0) {
            emitter.onError(t)
        } else if (mode == 1) {
            emitter.onError(t)
        } else {
            emitter.onError(t)
        }
    }

}
