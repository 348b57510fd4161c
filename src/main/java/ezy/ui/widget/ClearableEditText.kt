/*
 * Turns the right compound drawable into a clear button that is fully transparent while the text
 * is empty and opaque otherwise. A press inside its area empties the text. The text watcher and
 * setCompoundDrawables both route through updateDrawable, so the icon's alpha tracks every edit
 * and every drawable swap. onTouchEvent uses that alpha to decide whether the icon can be tapped,
 * and always passes the event on to the base class.
 */
package ezy.ui.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText whose right compound drawable clears the text when tapped.
 */
class ClearableEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    var mClearDrawable: Drawable? = null

    init {
        addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                updateDrawable()
            }
        })
        updateDrawable()
    }

    // The clear icon is hidden while the text is empty
    private fun updateDrawable() {
        if (mClearDrawable != null) {
            val isEmpty = text.isNullOrEmpty()
            // An alpha of zero hides the icon, but its laid-out space stays reserved.
            mClearDrawable!!.alpha = if (isEmpty) 0 else 0xff
        }
    }

    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        // The alpha is set before the drawable is handed to the base class.
        mClearDrawable = right
        updateDrawable()
        super.setCompoundDrawables(left, top, right, bottom)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mClearDrawable != null && event.action == MotionEvent.ACTION_DOWN && mClearDrawable!!.alpha != 0) {
            // The hit box runs from 10 px left of the icon to 10 px past the right padding, across
            // the padded height; for width 300, icon 40 and paddingRight 12 it spans x from 238 to
            // 298.
            val rect = Rect(width - mClearDrawable!!.bounds.width() - paddingRight - 10, paddingTop - 10,
                    width - paddingRight + 10, height - paddingBottom + 10)

            if (rect.contains(event.x.toInt(), event.y.toInt())) {
                text?.clear()
            }
        }
        return super.onTouchEvent(event)
    }
}
