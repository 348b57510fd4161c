/*
 * Base footer view whose content and maximum heights both equal its measured height; it ignores
 * pull progress and leaves onState to subclasses.
 */
package ezy.ui.pullrefresh

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class PullFooterBase @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), IPullIndicator {
    override fun getContentHeight(): Int = measuredHeight

    override fun getMaxHeight() = measuredHeight

    override fun onPulling(scale: Float) {
    }
}
