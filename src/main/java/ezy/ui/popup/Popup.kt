/*
 * Extends PopupWindow to place its content relative to an anchor view, using vertical and
 * horizontal position codes plus an extra offset. showOnAnchor measures the content first, then
 * turns the codes into x and y offsets. With fitInScreen it shows as a drop-down from the anchor
 * with clipping on; otherwise it takes the anchor's window location and shows at absolute
 * coordinates.
 */
package ezy.ui.popup

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.annotation.IntDef
import androidx.core.widget.PopupWindowCompat

import kotlin.annotation.AnnotationRetention

class Popup(contentView: View? = null,
            width: Int = 0,
            height: Int = 0,
            focusable: Boolean = false) : PopupWindow(contentView,
        width, height, focusable) {

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(VPosition.CENTER, VPosition.ABOVE, VPosition.BELOW, VPosition.ALIGN_TOP, VPosition.ALIGN_BOTTOM)
    annotation class VPosition {
        companion object {
            const val CENTER = 0x00
            const val ABOVE = 0x01
            const val BELOW = 0x02
            const val ALIGN_TOP = 0x03
            const val ALIGN_BOTTOM = 0x04
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(HPosition.CENTER, HPosition.LEFT, HPosition.RIGHT, HPosition.ALIGN_LEFT, HPosition.ALIGN_RIGHT)
    annotation class HPosition {
        companion object {
            const val CENTER = 0x00
            const val LEFT = 0x01
            const val RIGHT = 0x02
            const val ALIGN_LEFT = 0x03
            const val ALIGN_RIGHT = 0x04
        }
    }

    @JvmOverloads
    fun showOnAnchor(anchor: View, @VPosition vertPos: Int, @HPosition horizPos: Int,
                     x: Int = 0, y: Int = 0, fitInScreen: Boolean = true) {
        var y = y
        var x = x
        isClippingEnabled = fitInScreen
        contentView.measure(spec(width), spec(height))
        var measuredWidth = contentView.measuredWidth
        var measuredHeight = contentView.measuredHeight
        // Without fitInScreen, the offsets become window coordinates that start at the anchor's
        // bottom-left corner, the same origin the drop-down uses otherwise.
        if (!fitInScreen) {
            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            x += location[0]
            y += location[1] + anchor.height
        }
        // Offsets count from just below the anchor. With an anchor 40 high and content 100 high,
        // ABOVE subtracts 140, so the content ends at the anchor's top.
        when (vertPos) {
            // Already below the anchor by default
            VPosition.BELOW -> {
            }
            VPosition.ABOVE -> y -= measuredHeight + anchor.height
            VPosition.CENTER -> y -= measuredHeight / 2 + anchor.height / 2
            VPosition.ALIGN_BOTTOM -> y -= measuredHeight
            VPosition.ALIGN_TOP -> y -= anchor.height
        }
        // Horizontal offsets start at the anchor's left edge. With an anchor 80 wide and content
        // 120 wide, CENTER adds 40 - 60 = -20.
        when (horizPos) {
            HPosition.RIGHT -> x += anchor.width
            HPosition.LEFT -> x -= measuredWidth
            HPosition.CENTER -> x += anchor.width / 2 - measuredWidth / 2
            HPosition.ALIGN_LEFT -> {
            }
            HPosition.ALIGN_RIGHT -> x -= measuredWidth - anchor.width
        }
        if (fitInScreen) {
            PopupWindowCompat.showAsDropDown(this, anchor, x, y, 0)
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
        }
    }

    /**
     * Turns a layout size into a measure spec: WRAP_CONTENT measures without a bound, and other
     * values measure exactly.
     */
    private fun spec(size: Int): Int {
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), if (size == ViewGroup.LayoutParams.WRAP_CONTENT) View.MeasureSpec.UNSPECIFIED else View.MeasureSpec.EXACTLY)
    }

}
