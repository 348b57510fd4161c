/*
 * Builds and shows AlertDialogs from a Context or a Fragment, with a message, an optional title
 * and an optional theme. Context.dialog picks the theme and returns a builder that has not been
 * shown. The Builder extensions alert and confirm add buttons and then call show, and the Context
 * and Fragment helpers chain dialog with one of them. The Fragment helpers take the fragment's
 * context, so the fragment must be attached.
 */
package ezy.handy.extension

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import ezy.handy.utility.R

// A real theme resource id has a non-zero package byte; anything else falls back to the context's alertDialogTheme
private fun resolveDialogTheme(context: Context, @StyleRes resid: Int): Int {
    // ushr 24 keeps the top byte: for example 0x7f0b0012 gives 0x7f and is returned as is, while
    // the default 0 gives 0 and falls through.
    if (resid ushr 24 and 0x000000ff >= 0x00000001) {
        return resid
    } else {
        val outValue = TypedValue()
        // The true flag follows references, so resourceId holds the style the attribute points at.
        context.theme.resolveAttribute(R.attr.alertDialogTheme, outValue, true)
        return outValue.resourceId
    }
}

/**
 * Returns the builder without showing it, so the caller can add buttons; a null title is passed to
 * setTitle as is.
 */
fun Context.dialog(message: CharSequence, title: CharSequence? = null, @StyleRes themeResId: Int = 0) =
        AlertDialog.Builder(this, resolveDialogTheme(this, themeResId)).setMessage(message).setTitle(title)

fun AlertDialog.Builder.alert(text: CharSequence = "确定", onOk: () -> Unit = {}): AlertDialog {
    return this.setPositiveButton(text) { _, _ ->
        onOk()
    }.show()
}

/**
 * The ?. skips the change when no message view is found, so call this after show.
 */
fun AlertDialog.centerMessage(): AlertDialog {
    this.findViewById<TextView>(android.R.id.message)?.gravity = Gravity.CENTER
    return this
}

/**
 * The null listener means the negative button only closes the dialog.
 */
fun AlertDialog.Builder.confirm(okText: CharSequence = "确定", cancelText: CharSequence = "取消", onOk: () -> Unit = {}): AlertDialog {
    return this.setPositiveButton(okText) { _, _ ->
        onOk()
    }.setNegativeButton(cancelText, null).show()
}

/**
 * onCancel runs only from the negative button, not from back or outside touches.
 */
fun AlertDialog.Builder.confirm(okText: CharSequence = "确定", cancelText: CharSequence = "取消", onOk: () -> Unit, onCancel: () -> Unit): AlertDialog {
    return this.setPositiveButton(okText) { _, _ ->
        onOk()
    }.setNegativeButton(cancelText) { _, _ ->
        onCancel()
    }.show()
}

/**
 * Shown with no buttons at all.
 */
fun Context.tip(message: CharSequence, title: CharSequence? = null, @StyleRes themeResId: Int = 0): AlertDialog = dialog(message, title, themeResId).show()

fun Context.alert(message: CharSequence, title: CharSequence? = null, @StyleRes themeResId: Int = 0, onOk: () -> Unit = {}): AlertDialog =
        dialog(message, title, themeResId).alert("确定", onOk)

fun Context.confirm(message: CharSequence, title: CharSequence? = null, @StyleRes themeResId: Int = 0, onOk: () -> Unit = {}): AlertDialog =
        dialog(message, title, themeResId).confirm("确定", "取消", onOk)

fun Context.confirm(message: CharSequence, title: CharSequence? = null, @StyleRes themeResId: Int = 0, onOk: () -> Unit, onCancel: () -> Unit): AlertDialog =
        dialog(message, title, themeResId).confirm("确定", "取消", onOk, onCancel)

/**
 * context!! throws if the fragment is not attached.
 */
fun Fragment.tip(message: CharSequence, title: CharSequence? = null, @StyleRes themeResId: Int = 0): AlertDialog =
        context!!.dialog(message, title, themeResId).show()

fun Fragment.alert(message: CharSequence, title: CharSequence? = null, @StyleRes themeResId: Int = 0, onOk: () -> Unit = {}): AlertDialog =
        context!!.dialog(message, title, themeResId).alert("确定", onOk)

fun Fragment.confirm(message: CharSequence, title: CharSequence? = null, @StyleRes themeResId: Int = 0, onOk: () -> Unit = {}): AlertDialog =
        context!!.dialog(message, title, themeResId).confirm("确定", "取消", onOk)

fun Fragment.confirm(message: CharSequence, title: CharSequence? = null, @StyleRes themeResId: Int = 0, onOk: () -> Unit, onCancel: () -> Unit): AlertDialog =
        context!!.dialog(message, title, themeResId).confirm("确定", "取消", onOk, onCancel)
