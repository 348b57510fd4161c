/*
 * Binding adapters that set a ThreeTextView's HTML title, its plain description, an icon loaded
 * from a URI and a right compound drawable.
 */
package me.dradalin.framework.ui.databinding.adapters

import androidx.annotation.DrawableRes
import androidx.core.text.HtmlCompat
import androidx.databinding.BindingAdapter

import ezy.ui.extension.setCompoundDrawable
import ezy.ui.widget.ThreeTextView

import me.dradalin.framework.extenstion.GLIDE_OPTIONS_DEFAULT
import me.dradalin.framework.extenstion.load

object ThreeTextViewAdapter {

    @JvmStatic
    @BindingAdapter("title")
    fun adaptTitle(view: ThreeTextView, value: String?) {
        // A null title becomes an empty string rather than being passed on.
        view.setTitleText(if (value != null) HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_COMPACT) else "")
    }

    @JvmStatic
    @BindingAdapter("desc")
    fun adaptDesc(view: ThreeTextView, value: String?) {
        // Unlike the title, the description is passed through as-is, null included, with no HTML
        // parsing.
        view.setDescText(value)
    }

    @JvmStatic
    @BindingAdapter("icon")
    fun adaptIcon(view: ThreeTextView, uri: String?) {
        // Loads through the shared load extension with the default Glide options.
        view.load(uri, 0, GLIDE_OPTIONS_DEFAULT)
    }

    @JvmStatic
    @BindingAdapter("android:drawableRight")
    fun adaptDrawableRight(view: ThreeTextView, @DrawableRes value: Int) {
        // compound drawable index 2: right
        view.setCompoundDrawable(2, value)
    }

}
