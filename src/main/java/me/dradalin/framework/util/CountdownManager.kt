/*
 * Drives many view countdowns from one coroutine. add registers an end time and callbacks for each
 * view, then starts a loop that runs onTick on the main thread about every 500 ms. Each pass
 * either reports the remaining milliseconds or fires onDone and drops the entry. Once no entries
 * remain, the loop ends and clears job, so the next add starts a new loop.
 */
package me.dradalin.framework.util

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.WeakHashMap

object CountdownManager {

  private class Countdown(val endTime: Long, val onTick: (Long) -> Unit, val onDone: () -> Unit)

  /**
   * Weak keys let the entry of a garbage-collected view disappear without onDone ever firing.
   */
  private val views = WeakHashMap<View, Countdown>()

  private var job: Job? = null

  fun add(view: View, endTime: Long, onTick: (Long) -> Unit, onDone: () -> Unit) {
    views[view] = Countdown(endTime, onTick, onDone)
    ensureTick()
  }

  private fun ensureTick() {
    if (job == null) {
      job = GlobalScope.launch (Dispatchers.Default) {
        while (true) {
          withContext(Dispatchers.Main) {
            onTick()
          }
          if (views.isEmpty()) {
            break
          }
          delay(500)
        }
        job = null
      }
    }
  }

  fun onTick() {
    val now = System.currentTimeMillis()

    // Detached views are skipped, neither ticked nor removed, until they are reattached or
    // collected.
    views.toList().forEach { (view, it) ->
      if (view.isAttachedToWindow) {
        if (now < it.endTime) {
          it.onTick(it.endTime - now)
        } else {
          it.onDone()
          views.remove(view) // can not use views-iteration and remove at same time
        }
      }
    }
  }

}
