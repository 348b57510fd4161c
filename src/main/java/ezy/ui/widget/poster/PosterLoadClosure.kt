package ezy.ui.widget.poster

// No-op callback for when a poster has finished loading
internal object PosterLoadClosure : (Poster) -> Unit {
    override fun invoke(p1: Poster) {
    }

}
