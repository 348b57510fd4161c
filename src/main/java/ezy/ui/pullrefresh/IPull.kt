/*
 * Moves a header or footer to a pull offset and reports whether each is ready.
 */
package ezy.ui.pullrefresh

interface IPull {
    fun pullTo(isHeader: Boolean, y: Float)
    fun isFooterReady(): Boolean
    fun isHeaderReady(): Boolean
}
