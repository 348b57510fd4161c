// Stand-in for the Matisse library's UI utilities (com.matisse.utils), which no registry serves: only the members this app calls.
package com.matisse.utils

import android.content.Context

object UIUtils {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
}
