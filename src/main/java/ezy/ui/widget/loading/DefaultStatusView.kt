/*
 * Builds the default status screen in code. It is a vertical column on a light background,
 * centered horizontally, with an image above a line of grey text, set between two weighted
 * spacers.
 */
package ezy.ui.widget.loading

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

class DefaultStatusView(context: Context) : LinearLayout(context) {

    val vImage = AppCompatImageView(context)

    val vText = AppCompatTextView(context).also {
        it.setTextColor(0xFFCCCCCC.toInt())
        it.textSize = 16f
        it.gravity = Gravity.CENTER_HORIZONTAL
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(0xFFF0F0F0.toInt())
        // The spacers have weights 2 and 3, so they split the leftover height 2:3 and the image
        // and text sit above the vertical center.
        addView(Space(context), LayoutParams(MATCH_PARENT, 0, 2f))
        addView(vImage, LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        addView(vText, LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            // This is 10dp in pixels, rounded. At density 2.0 it is 20.5, which truncates to 20.
            topMargin = (resources.displayMetrics.density * 10 + 0.5f).toInt()
        })
        addView(Space(context), LayoutParams(MATCH_PARENT, 0, 3f))
    }
}
