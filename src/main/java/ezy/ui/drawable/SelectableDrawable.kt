/*
 * A StateListDrawable showing the selected drawable in the selected state and the normal one
 * otherwise.
 */
package ezy.ui.drawable

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.DrawableRes

/**
 * 简单的根据选中状态切换背景、前景的Drawable。
 *
 *
 * 使用时可以在代码中new出来再赋值给background/foreground。
 */
class SelectableDrawable(normal: Drawable?, selected: Drawable?) : StateListDrawable() {

    init {
        // The selected entry goes first because the first matching state wins, and the empty set
        // matches any state.
        addState(intArrayOf(android.R.attr.state_selected), selected)
        addState(intArrayOf(), normal) // 空状态集，作为默认状态

        bounds.also {
            if (it.isEmpty) {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
        }
    }

    constructor(context: Context, @DrawableRes normal: Int, @DrawableRes selected: Int)
            : this(context.getDrawable(normal), context.getDrawable(selected))

}
