/*
 * States a pull indicator moves through, from resting through loading.
 */
package ezy.ui.pullrefresh

enum class PullState {
    NORMAL,
    PULLING,
    READY,
    LOADING,
    FINISHED,
    FAILURE
}
