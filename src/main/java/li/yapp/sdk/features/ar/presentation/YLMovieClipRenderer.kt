// Stands in for the AR movie-clip renderer (a video drawn onto a recognised image): it keeps
// whether its clip has been stopped and whether the renderer has been released.
package li.yapp.sdk.features.ar.presentation

class YLMovieClipRenderer {

    var isStopped = false
        private set
    var isReleased = false
        private set

    fun stop() {
        isStopped = true
    }

    fun release() {
        isStopped = true
        isReleased = true
    }
}
