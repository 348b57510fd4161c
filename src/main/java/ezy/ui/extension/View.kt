package ezy.ui.extension

import android.os.SystemClock
import android.view.View

/**
 * Sets a click listener that ignores clicks coming less than [interval] ms after the last accepted one.
 */
fun <T : View> T.click(interval: Long = 500, action: (T) -> Unit) {
    var next = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now >= next) {
            next = now + interval
            action(this)
        }
    }
}
