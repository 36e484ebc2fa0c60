/*
 * Wraps one of two renderer operations as a BiConsumer so it can be applied to a
 * YLMovieClipRenderer; the Int argument is ignored.
 */
package movieclip

import java.util.function.BiConsumer

import li.yapp.sdk.features.ar.presentation.YLMovieClipRenderer

// mode 0: 停止, それ以外: 解放
class MovieClipAction(val mode: Int) : BiConsumer<Int, YLMovieClipRenderer> {
    companion object {
        val stop = MovieClipAction(0)
        val release = MovieClipAction(1)
    }

    override fun accept(first: Int, renderer: YLMovieClipRenderer) {
        when (mode) {
            0 -> renderer.stop()
            else -> renderer.release()
        }
    }

}
