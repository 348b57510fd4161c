/*
 * Configures a dialog that sits at the bottom of the window at full width and wrapped height,
 * closes on an outside touch, and hands two translate values to setAnimation.
 */
package ezy.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager

open class BottomDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0, isFillHorizontal: Boolean = true)
    : CustomDialog(context, themeResId) {

    init {
        setAnimation(translate(1f, 0f), translate(0f, 1f))
        window?.run {
            // With isFillHorizontal false, NO_GRAVITY adds nothing, leaving only centered and
            // bottom gravity.
            setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM or if (isFillHorizontal) Gravity.FILL_HORIZONTAL else Gravity.NO_GRAVITY)
            decorView.layoutParams = WindowManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setLayout(MATCH_PARENT, WRAP_CONTENT)
        }
        setCanceledOnTouchOutside(true)
    }
}
