/*
 * Shows a toast from a Context, a Fragment of either the platform or the androidx kind, or a View,
 * given text or a string resource id. Every Fragment and View overload forwards to one of the two
 * Context functions, which build the toast, set its gravity with zero offsets and show it.
 */
package ezy.handy.extension

import android.app.Fragment
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * By default the toast is short and centred; any Gravity constant moves it, and the x and y
 * offsets stay zero.
 */
fun Context.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT,  gravity: Int = Gravity.CENTER) {
    val toast = Toast.makeText(this, text, duration)
    toast.setGravity(gravity, 0, 0)
    toast.show()
}

fun Context.toast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT,  gravity: Int = Gravity.CENTER) {
    val toast = Toast.makeText(this, resId, duration)
    toast.setGravity(gravity, 0, 0)
    toast.show()
}

fun Fragment.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {
    // If the fragment has no activity, the safe call skips the toast and nothing is shown.
    activity?.toast(text, duration, gravity)
}

fun Fragment.toast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {
    activity?.toast(resId, duration,gravity)
}

fun androidx.fragment.app.Fragment.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {
    activity?.toast(text, duration, gravity)
}

fun androidx.fragment.app.Fragment.toast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {
    activity?.toast(resId, duration, gravity)
}

fun View.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {
    context.toast(text, duration, gravity)
}

fun View.toast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {
    context.toast(resId, duration, gravity)
}
