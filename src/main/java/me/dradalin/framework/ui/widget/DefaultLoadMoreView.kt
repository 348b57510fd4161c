/*
 * Builds the footer row used by DefaultLoadMorePresenter: a vertical, horizontally centred column
 * holding a message and an indeterminate spinner that the presenter shows or hides for each
 * status.
 */
package me.dradalin.framework.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat

class DefaultLoadMoreView(context: Context) : LinearLayoutCompat(context) {

    val vText: TextView
    val vLoading: ProgressBar

    init {
        // FrameLayout params match the FrameLayout parent that convert receives; the 60dp height
        // is converted by screen density, so at density 2.0 it becomes 120 pixels.
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (60f * resources.displayMetrics.density).toInt(),
            Gravity.CENTER
        )

        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        vText = TextView(context)
        vText.gravity = Gravity.CENTER
        vText.textSize = 12f

        vLoading = ProgressBar(context)
        vLoading.isIndeterminate = true
        vLoading.visibility = View.GONE

        addView(vText, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(vLoading, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
