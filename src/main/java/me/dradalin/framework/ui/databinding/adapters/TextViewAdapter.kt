/*
 * Binding adapters for TextView that render HTML, turn escaped line breaks into real ones, and set
 * left or top compound drawables.
 */
package me.dradalin.framework.ui.databinding.adapters

import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.text.HtmlCompat
import androidx.databinding.BindingAdapter

import ezy.ui.extension.setCompoundDrawable

object TextViewAdapter {

    @JvmStatic
    @BindingAdapter("html")
    fun adaptHtml(view: TextView, value: String?) {
        if (value != null) {
            // Compact-mode HTML is set as SPANNABLE so its spans stay editable; null clears the
            // text rather than keeping the old value.
            view.setText(HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE)
        } else view.text = ""
    }

    @JvmStatic
    @BindingAdapter("text")
    fun adaptText(view: TextView, value: String?) {
        if (value != null) {
            // Swaps the two characters backslash and n for a real newline, e.g. a\nb written
            // literally shows a and b on separate lines.
            view.text = value.replace("\\n", "\n")
        } else view.text = ""
    }

    @JvmStatic
    @BindingAdapter("android:drawableLeft")
    fun setDrawableLeft(view: TextView, @DrawableRes resourceId: Int) {
        // compound drawable index 0: left
        view.setCompoundDrawable(0, resourceId)
    }

    @JvmStatic
    @BindingAdapter("android:drawableTop")
    fun setDrawableTop(view: TextView, @DrawableRes resourceId: Int) {
        // compound drawable index 1: top
        view.setCompoundDrawable(1, resourceId)
    }
}
