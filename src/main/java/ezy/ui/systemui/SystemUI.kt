package ezy.ui.systemui

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

object SystemUI {

    fun statusBar(activity: Activity) = StatusBar(activity)

    /**
     * Chainable settings of an activity's status bar.
     */
    class StatusBar(private val activity: Activity) {

        private val window get() = activity.window

        /** Sets the status bar background colour. */
        fun color(color: Int): StatusBar {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
            return this
        }

        /** Dark status bar icons and text (API 23+), or light ones. */
        fun dark(dark: Boolean): StatusBar {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decor = window.decorView
                decor.systemUiVisibility = if (dark) {
                    decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }
            return this
        }

        /** Lays the content out under the status bar, which is drawn in [color] (translucent black by default). */
        fun translucent(color: Int = 0x40000000): StatusBar {
            val decor = window.decorView
            decor.systemUiVisibility = decor.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            return color(color)
        }
    }
}
