/*
 * Extension helpers that read a TextView's trimmed text as a string or number, and that replace
 * one compound drawable while keeping the other three. The numeric readers map blank text to zero.
 * setCompoundDrawable gives a drawable without bounds its intrinsic size, because
 * setCompoundDrawables draws with the bounds as set.
 */
package ezy.ui.extension

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

/**
 * Kotlin extensions of TextView.
 */

/** 字符串文本 */
val TextView.stringValue
    get() = text.toString().trim()

/** 浮点值，空白按 0.0 处理，错误的数值返回 NaN */
val TextView.floatValue
    get() = if (text.isBlank()) {
        0.0f
    } else {
        try {
            // For text such as "abc", toFloat throws and the getter returns NaN; the int and long
            // readers let that exception propagate.
            text.toString().trim().toFloat()
        } catch (e: NumberFormatException) {
            Float.NaN
        }
    }

/** 浮点值，空白按 0.0 处理，错误的数值返回 NaN */
val TextView.doubleValue
    get() = if (text.isBlank()) {
        0.0
    } else {
        try {
            text.toString().trim().toDouble()
        } catch (e: NumberFormatException) {
            Double.NaN
        }
    }

/** 整数值，空白字符返回 0 */
val TextView.intValue
    get() = if (text.isBlank()) 0 else text.toString().trim().toInt()

/** 长整数值，空白字符返回 0 */
val TextView.longValue
    get() = if (text.isBlank()) 0L else text.toString().trim().toLong()

/**
 * 设置 4 个方向之一的 drawable，不用每次自己去 [setCompoundDrawables]
 */
fun TextView.setCompoundDrawable(index: Int, drawable: Drawable?) {
    // index follows the compoundDrawables order: 0 left, 1 top, 2 right, 3 bottom. An index
    // outside 0-3 throws ArrayIndexOutOfBoundsException.
    if (drawable != null) {
        // like TextView.setCompoundDrawablesWithIntrinsicBounds()
        if (drawable.bounds.isEmpty) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }
    // The current four drawables are read back so that only the slot at index changes.
    val drawables = compoundDrawables
    drawables[index] = drawable
    this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
}

/**
 * 用 drawable resource id 来设置 drawable。
 *
 * @see setCompoundDrawable
 */
fun TextView.setCompoundDrawable(index: Int, @DrawableRes drawableId: Int) {
    // A resource id of 0 clears the slot instead of loading a resource.
    if (drawableId == 0) {
        // Passing 0 removes any existing drawable. See TextView.setCompoundDrawablesWithIntrinsicBounds().
        val drawables = compoundDrawables
        drawables[index] = null
        this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    } else {
        val drawable = ResourcesCompat.getDrawable(resources, drawableId, context.theme)
        if (drawable != null) {
            // like TextView.setCompoundDrawablesWithIntrinsicBounds()
            if (drawable.bounds.isEmpty) {
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            }
        }
        val drawables = compoundDrawables
        drawables[index] = drawable
        this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
