/*
 * Binding adapter for the riseTo attribute; null values are skipped, leaving the RiseText
 * unchanged.
 */
package ezy.ui.extension

import androidx.databinding.BindingAdapter
import ezy.ui.widget.RiseText

/**
 * 为方便 dataBinding 而写的扩展
 */
object RiseAdapter {
    @JvmStatic
    @BindingAdapter("riseTo")
    fun adapt(view: RiseText, value: String?) {
        if (value != null) {
            view.riseTo(value)
        }
    }
}
