/*
 * Binding adapters that push gradient colors, given as a string, and a shadow color into a
 * ShadowedTextView's background.
 */
package me.dradalin.framework.ui.databinding.adapters

import androidx.annotation.ColorInt
import androidx.databinding.BindingAdapter

import ezy.ui.background.ShadowedDrawable
import ezy.ui.background.ShadowedTextView

object ShadowedTextViewAdapter {

    @JvmStatic
    @BindingAdapter("bkGradientColors")
    fun adaptTitle(view: ShadowedTextView, value: String?) {
        // A null value leaves the background as it is; a background that is not a ShadowedDrawable
        // makes the cast throw ClassCastException.
        if (value != null)
            (view.background as ShadowedDrawable).setColors(value)
    }

    @JvmStatic
    @BindingAdapter("bkShadowColor")
    fun adaptDesc(view: ShadowedTextView, @ColorInt value: Int?) {
        if (value != null)
            (view.background as ShadowedDrawable).setShadowColor(value)
    }
}
