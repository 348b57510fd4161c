package ezy.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * A TextView whose number counts up (or down) to a new value.
 */
class RiseText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {

    private var animator: ValueAnimator? = null

    /** Counts from the number shown to [value], with its decimals; a value that is no number is shown at once. */
    fun riseTo(value: String) {
        animator?.cancel()
        val to = value.toDoubleOrNull()
        if (to == null) {
            text = value
            return
        }
        val from = text.toString().toDoubleOrNull() ?: 0.0
        val format = "%.${value.substringAfter('.', "").length}f"
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000
            addUpdateListener {
                val f = it.animatedFraction
                text = if (f >= 1f) value else String.format(Locale.US, format, from + (to - from) * f)
            }
            start()
        }
    }
}
