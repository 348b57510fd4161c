/*
 * Checks SoftInput.hideOnTouchOutside. The field is focused and the keyboard shown, then touches
 * are sent through the root. Moves that land inside the field's global rect keep the keyboard
 * open, and a move that lands 100 px below the field hides it. Each move carries batched history
 * samples added with addBatch, and the gesture starts on the non-clickable container itself.
 */
package ezy.handy.utility

import android.graphics.Rect
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.*
import ezy.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SoftInputTest : EzyTest() {
    @Test
    fun touchOutsideHidesOnMovesWithHistory() {
        val edit = EditText(activity)
        val box = FrameLayout(activity).apply { addView(edit, 100, 40) }
        val root = FrameLayout(activity).apply { addView(box); activity.setContentView(this) }
        // Lets the content view attach and lay out, so the field can take focus and has a real
        // on-screen rect.
        idle()
        val imm = shadowOf(activity.getSystemService(InputMethodManager::class.java))
        SoftInput.show(edit)
        assertEquals(true to true, edit.isFocused to imm.isSoftInputVisible)
        SoftInput.hideOnTouchOutside(box, arrayOf(edit))
        // This rect is the reference for choosing y values inside the field or 100 px below it.
        val r = Rect().also { edit.getGlobalVisibleRect(it) }
        fun move(y: Int, history: Int, action: Int = MotionEvent.ACTION_MOVE) = root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y.toFloat(), 0)
            .apply { repeat(history) { addBatch(0, 50f, y.toFloat(), 1f, 1f, 0) } })
        // the gesture starts on the container (not clickable) outside the field: its moves must still reach it
        move(r.bottom + 100, 0, MotionEvent.ACTION_DOWN)
        move(r.bottom + 100, 1)
        move(r.centerY(), 2)
        // Moving back over the field, with two history samples, leaves the focus and the keyboard
        // as they were.
        assertEquals(true to true, edit.isFocused to imm.isSoftInputVisible)
        move(r.bottom + 100, 2)
        // Only this move, which ends outside the field again, hides the keyboard.
        assertFalse(imm.isSoftInputVisible)
    }
}
