/*
 * Gives a TextView a ShadowedDrawable background, built from the view's XML attributes, and
 * renders the view on a software layer.
 */
package ezy.ui.background

import android.content.Context
import android.util.AttributeSet

/**
 * 带阴影背景的TextView
 */
class ShadowedTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : BackgroundTextView(context, attrs, defStyle) {

    /**
     * Overrides the base class hook that sets the background.
     */
    override fun initBackground(context: Context, attrs: AttributeSet?, defStyle: Int) {
        background = ShadowedDrawable(context, attrs)
    }

    init {
        // A software layer makes the background draw into a bitmap instead of through hardware
        // acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }
}
