package ezy.ui.widget.poster

// No-op callback for when a poster has finished loading
internal object NoOpPosterReady : (Poster) -> Unit {
    override fun invoke(poster: Poster) {
    }

}
