/*
 * Checks Popup.showOnAnchor by reading the window params of a 30×10 popup relative to a 40×20
 * anchor, for a given vertical and horizontal position, x and y offsets and a fit flag.
 */
package ezy.ui.popup

import android.view.*
import android.widget.FrameLayout
import ezy.*
import org.junit.Test

class PopupTest : EzyTest() {
    @Test
    fun showOnAnchorPlacesByPositionsAndOffsets() {
        val anchor = View(activity)
        activity.setContentView(anchor, FrameLayout.LayoutParams(40, 20).apply { leftMargin = 50; topMargin = 100 })
        idle()
        val at = IntArray(2).also { anchor.getLocationInWindow(it) }
        fun place(v: Int, h: Int, x: Int, y: Int, fit: Boolean) = (Popup(View(activity), 30, 10)
            .apply { showOnAnchor(anchor, v, h, x, y, fit) }.contentView.rootView.layoutParams as WindowManager.LayoutParams)
            .let { it.x - at[0] to it.y - at[1] }
        // Above and right-aligned: x = 40 - 30 + 5 = 15 and y = -10 + 7 = -3.
        assertEquals(15 to -3, place(Popup.VPosition.ABOVE, Popup.HPosition.ALIGN_RIGHT, 5, 7, false))
        // Centred both ways with no offsets: (40 - 30) / 2 = 5 and (20 - 10) / 2 = 5.
        assertEquals(5 to 5, place(Popup.VPosition.CENTER, Popup.HPosition.CENTER, 0, 0, true))
    }
}
