/*
 * Shows and hides the soft keyboard for a view through the system InputMethodManager, and hides it
 * when a touch lands outside a focused view. hideOnTouchOutside installs a touch listener that
 * passes each event to hideForOutside, which filters the event type with checkEvent and then calls
 * hide for each given view that has focus and whose on-screen rect misses the touch. Two extension
 * properties report whether input is active for a view or a context, and give false when the
 * service is unavailable.
 */
package ezy.handy.utility

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

/**
 * 键盘
 */
object SoftInput {

    /**
     * 显示键盘
     */
    fun show(view: View, flags: Int = InputMethodManager.SHOW_FORCED) {
        // Making the view focusable first lets requestFocus succeed on views that are not
        // focusable by default, and showSoftInput needs the view to hold focus.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        ContextCompat.getSystemService(view.context, InputMethodManager::class.java)?.showSoftInput(view, flags)
    }

    /**
     * 隐藏键盘
     */
    fun hide(view: View, flags: Int = 0) {
        view.clearFocus()
        ContextCompat.getSystemService(view.context, InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, flags)
    }

    /**
     * 当对后续的其它事件进行拦截时，应该先调用此方法
     * @param useMoveAction 是否使用滑动事件监听，默认值 true
     */
    fun hideForOutside(focuses: Array<View>, event: MotionEvent, useMoveAction: Boolean = true) {
        if (checkEvent(event, useMoveAction))
            focuses.forEach { v -> if (checkOutside(v, event)) hide(v) }
    }

    /**
     * 点击或移动界面任一位置使键盘隐藏
     * @param useMoveAction 是否使用滑动事件监听，默认值 true
     */
    fun hideOnTouchOutside(container: View, focuses: Array<View>, useMoveAction: Boolean = true) {
        // A container that is not clickable takes the down event itself, or the moves never reach it
        container.setOnTouchListener { _, event -> hideForOutside(focuses, event, useMoveAction); useMoveAction && !container.isClickable && event.action == MotionEvent.ACTION_DOWN }
    }

    /**
     * 检查键盘隐藏事件触发条件
     */
    private fun checkEvent(event: MotionEvent, useMoveAction: Boolean): Boolean {
        // With moves enabled, only a move event carrying more than one batched history point
        // counts, so a plain tap never hides the keyboard; otherwise only a down event counts.
        return if (useMoveAction) event.action == MotionEvent.ACTION_MOVE && event.historySize > 1
        else event.action == MotionEvent.ACTION_DOWN
    }

    /**
     * 检查事件是否发生在view区域外
     */
    private fun checkOutside(view: View, event: MotionEvent): Boolean {
        // Only a focused view is tested, and rawX/rawY are screen coordinates, matching the global
        // visible rect.
        if (view.isFocused) {
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            return !rect.contains(event.rawX.toInt(), event.rawY.toInt())
        }
        return false
    }
}

/**
 * 键盘当前的活动状态
 */
val View.isSoftInputActive
    get() = ContextCompat.getSystemService(context, InputMethodManager::class.java)?.isActive(this) ?: false

/**
 * 键盘当前的活动状态
 */
val Context.isSoftInputActive
    get() = ContextCompat.getSystemService(this, InputMethodManager::class.java)?.isActive ?: false
