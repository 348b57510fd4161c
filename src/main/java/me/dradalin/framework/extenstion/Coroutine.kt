package me.dradalin.framework.extenstion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 倒计时，1秒为基准单位
 *
 * @param count Int
 * @param done Function0<Unit>
 * @param tick Function1<[@kotlin.ParameterName] Int, Unit>
 */
inline fun CoroutineScope.countdown(count: Int, crossinline done: () -> Unit, crossinline tick: (Int) -> Unit) {
    // Calls tick with count, count-1 … 1, one second apart, then calls done. If count is 0 or
    // less, done runs at once.
    launch {
        (count downTo 1).forEach {
            tick(it)
            delay(1000)
        }
        done()
    }
}
