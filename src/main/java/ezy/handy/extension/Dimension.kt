package ezy.handy.extension

import android.content.Context
import android.view.View

/** Converts dp to pixels, rounded to the nearest pixel. */
fun Context.dp(value: Float): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

fun Context.dp(value: Int): Int = dp(value.toFloat())

fun View.dp(value: Float): Int = context.dp(value)

fun View.dp(value: Int): Int = context.dp(value.toFloat())
