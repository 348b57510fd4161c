/*
 * A LinearLayoutCompat with a ShadowedDrawable background. Its children draw into a layer the size
 * of that background, and drawClip paints over them before restore composites it, so child content
 * follows the drawable.
 */
package ezy.ui.background

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat

class ShadowedLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayoutCompat(context, attrs, defStyle) {

    private lateinit var mBackground: ShadowedDrawable

    init {
        mBackground = ShadowedDrawable(context, attrs)
        background = mBackground
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.saveLayer(RectF(mBackground.bounds), null)
        super.dispatchDraw(canvas)
        mBackground.drawClip(canvas)
        canvas.restore()
    }
}
