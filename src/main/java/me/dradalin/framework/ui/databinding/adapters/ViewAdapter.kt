/*
 * Data binding adapters turn custom XML attributes into View changes: a route string handed to the
 * view's route extension, an asset font for TextViews, visibility from nulls, empty strings or
 * booleans, selection state, and start/end margins given in dp. Data binding calls these static
 * methods each time a bound value changes, and the only state they share is the lazily loaded
 * typeface cache.
 */
package me.dradalin.framework.ui.databinding.adapters

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.matisse.utils.UIUtils

import me.dradalin.framework.extenstion.view.route

@Suppress("unused")
object ViewAdapter {

    /**
     * Filled on the first "dw" binding and reused afterwards, so the font asset is read only once
     * while this object lives.
     */
    private var dwFontFace: Typeface? = null
    private var xbFontFace: Typeface? = null


    @JvmStatic
    @BindingAdapter("route")
    fun adapt_route(view: View, value: String?) {
        view.route(value)
    }

    @JvmStatic
    @BindingAdapter("fontFace")
    fun fontFace(view: TextView, value: String?) {
        // Any value other than "dw", including null, leaves the TextView's current typeface
        // unchanged.
        when (value) {
            "dw" -> {
                if (dwFontFace == null) {
                    dwFontFace = Typeface.createFromAsset(view.context.assets, "ttf/dw.otf")
                }
                view.typeface = dwFontFace
            }
        }
    }

    @JvmStatic
    @BindingAdapter("goneStr")
    fun goneString(view: View, value: String?) {
        // Null and "" both give GONE; any other string, even a blank one like " ", makes the view
        // visible.
        if (null == value) {
            view.visibility = View.GONE
            return
        }

        if (value.isEmpty()) {
            view.visibility = View.GONE
            return
        }

        view.visibility = View.VISIBLE
    }


    @JvmStatic
    @BindingAdapter("gone")
    fun gone(view: View, value: Any?) {
        // Only null hides the view; any non-null value, even false or 0, makes it visible.
        if (null == value) view.visibility = View.GONE else view.visibility = View.VISIBLE
    }

    @JvmStatic
    @BindingAdapter("invisible")
    fun invisible(view: View, value: Any?) {
        // Unlike gone, INVISIBLE keeps the view's space in the layout.
        if (null == value) view.visibility =
            View.INVISIBLE else view.visibility = View.VISIBLE
    }

    @JvmStatic
    @BindingAdapter("android:layout_marginStart")
    fun adaptMarginStart(view: View, start: Float) {
        // The dp value is converted to pixels and truncated by toInt; layout params that do not
        // carry margins are left untouched.
        val layoutParams = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.marginStart = UIUtils.dp2px(view.context, start).toInt()
        }
    }

    @JvmStatic
    @BindingAdapter("android:layout_marginEnd")
    fun adaptMarginEnd(view: View, end: Float) {
        val layoutParams = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.marginEnd = UIUtils.dp2px(view.context, end).toInt()
        }
    }

    @JvmStatic
    @BindingAdapter("isSelected")
    fun adaptSelected(view: View, isSelected: Boolean?) {
        // A null binding keeps the view's current selected state.
        isSelected?.let {
            view.isSelected = isSelected
        }
    }

    @JvmStatic
    @BindingAdapter("visible")
    fun adapt_visible(view: View, value: Boolean) {
        // False gives GONE rather than INVISIBLE, so the view takes no space.
        view.visibility = if(value) View.VISIBLE else View.GONE
    }
}
