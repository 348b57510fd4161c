// Stand-in for the Cocos2d-x engine's Java helper (org.cocos2dx.lib), which no registry serves: only the members this app calls.
package org.cocos2dx.lib

import android.os.Handler
import android.os.Looper

object Cocos2dxHelper {
    private val main = Handler(Looper.getMainLooper())

    /** There is no GL thread here: runs [r] on the main thread (at once when already on it). */
    @JvmStatic
    fun runOnGLThread(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else main.post(r)
    }
}
