/*
 * Spaces the tabs by giving the first child, cast to LinearLayout, a transparent divider gap
 * pixels wide, shown only between tabs and not before the first or after the last.
 */
package ezy.ui.extension

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout

fun TabLayout.setTabItemGap(gap: Int) {
    // 修改分割线宽度
    val dividerDrawable = ShapeDrawable(RectShape())
    dividerDrawable.intrinsicWidth = gap
    dividerDrawable.intrinsicHeight = 1
    dividerDrawable.paint.color = Color.TRANSPARENT // 不显示分割线

    (getChildAt(0) as LinearLayout).also {
        it.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        it.dividerDrawable = dividerDrawable
    }
}
