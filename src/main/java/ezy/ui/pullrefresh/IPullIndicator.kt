/*
 * Indicator view contract: state changes, pull progress, and content and maximum heights.
 */
package ezy.ui.pullrefresh

interface IPullIndicator {
    fun onState(pullState: PullState)
    fun onPulling(scale: Float)
    fun getContentHeight(): Int
    fun getMaxHeight(): Int
}
