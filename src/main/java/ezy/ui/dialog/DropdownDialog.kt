/*
 * Shows content as a dropdown directly below an anchor view. It spans the full width and fills the
 * visible frame down to its bottom edge, over a translucent grey background. It closes on an
 * outside touch.
 */
package ezy.ui.dialog

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager

open class DropdownDialog(context: Context, anchor: View) : CustomDialog(context, 0) {

    init {
        setAnimation(translate(-1f, 0f), translate(0f, -1f))
        window?.run {
            setBackgroundDrawable(ColorDrawable(0x55808080))
            decorView.layoutParams = WindowManager.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }
        setCanceledOnTouchOutside(true)
        val location = IntArray(2)
        val rect = Rect()
        anchor.getWindowVisibleDisplayFrame(rect)
        anchor.getLocationOnScreen(location)
        window?.let { window ->
            val lp = window.attributes
            lp.gravity = Gravity.LEFT or Gravity.TOP
            lp.x = location[0]
            // Subtracting the visible frame's top converts the screen y to window coordinates, and
            // adding the anchor height puts the dialog just under the anchor. Example: screen y
            // 300, frame top 80 and height 100 give y 320.
            lp.y = location[1] - rect.top + anchor.height
            lp.width = MATCH_PARENT
            // The height is the rest of the visible frame below that point; with a frame height of
            // 1800 and y 320, it is 1480.
            lp.height = rect.height() - lp.y
            window.attributes = lp
        }
    }
}
