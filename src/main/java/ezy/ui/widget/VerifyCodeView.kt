/*
 * Turns an EditText into a fixed-count digit entry shown as a row of drawable boxes with one
 * character centred in each. The constructor reads box size, spacing, drawable and max length,
 * then installs input filters and disables the cursor, long press and background. onMeasure widens
 * and heightens the view to fit every box. onDraw hides the EditText's own glyphs, paints the
 * boxes, highlights the box at the next input position and draws each entered character itself.
 * Once the length reaches the maximum, the keyboard is hidden and the finish listener receives the
 * text.
 */
package ezy.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText

import me.dradalin.framework.R

import kotlin.math.roundToInt

class VerifyCodeView(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {

    private var mMaxLength = 4
    private var mStrokeHeight: Int = 0
    private var mStrokeWidth: Int = 0
    private var mStrokePadding: Int = 20
    private var mStrokeDrawable: Drawable? = null
    private var mTextColor: Int = 0
    private val mRect = Rect()
    private var mOnInputFinishListener: OnTextFinishListener? = null


    /**
     * A negative length removes all filters. Otherwise the length cap runs first, then a filter
     * that rejects a whole insertion (returns "") if any inserted character is not a digit, and
     * keeps it unchanged (returns null) when all are digits.
     */
    private fun setMaxLength(maxLength: Int) {
        filters = if (maxLength >= 0) {
            arrayOf(InputFilter.LengthFilter(maxLength), object : InputFilter {
                override fun filter(
                    source: CharSequence,
                    start: Int,
                    end: Int,
                    dest: Spanned,
                    dstart: Int,
                    dend: Int
                ): String? {
                    for (i in start until end) {
                        if (!Character.isDigit(source[i])) {
                            return ""
                        }
                    }
                    return null
                }
            })
        } else {
            arrayOf()
        }

    }

    init {

        context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeView).run {
            // Defaults go through dp, so at density 2 a 60 dp box becomes 120 px and a 20 dp gap
            // 40 px.
            mStrokeHeight = getDimension(R.styleable.VerifyCodeView_strokeHeight, (dp(60f)).toFloat()).toInt()
            mStrokeWidth = getDimension(R.styleable.VerifyCodeView_strokeWidth, dp(60f).toFloat()).toInt()
            mStrokePadding = getDimension(R.styleable.VerifyCodeView_strokePadding, dp(20f).toFloat()).toInt()
            mStrokeDrawable = getDrawable(R.styleable.VerifyCodeView_strokeBackground)
            mMaxLength = getInteger(R.styleable.VerifyCodeView_android_maxLength, 4)
            recycle()
        }

        // Drawing depends on this drawable, so construction fails when the strokeBackground
        // attribute is missing.
        if (mStrokeDrawable == null) {
            throw NullPointerException("stroke drawable not allowed to be null!")
        }
        setMaxLength(mMaxLength)
        isCursorVisible = false
        isLongClickable = false
        setBackgroundColor(0)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measuredWidth
        var height = measuredHeight
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)


        if (height < mStrokeHeight) {
            height = mStrokeHeight
        }

        // Width of all boxes plus the gaps between them. Example: 4 boxes of 120 px with 40 px
        // gaps give 4*120 + 3*40 = 600.
        val wrapWidth = mStrokeWidth * mMaxLength + mStrokePadding * (mMaxLength - 1)
        if (width < wrapWidth) {
            width = wrapWidth
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        mTextColor = currentTextColor

        // Lets the EditText machinery run while its text is invisible; the real colour is restored
        // and used by drawText.
        setTextColor(Color.TRANSPARENT)
        super.onDraw(canvas)
        setTextColor(mTextColor)

        drawStrokeBackground(canvas)
        drawText(canvas)
    }

    private fun drawStrokeBackground(canvas: Canvas) {
        mRect.set(0, 0, mStrokeWidth, mStrokeHeight)
        var c = canvas.saveCount
        canvas.save()
        // Each pass draws a box at the origin and then shifts the canvas right by one box plus the
        // gap. All those translations are undone by restoreToCount below.
        repeat(mMaxLength) {
            //边框背景
            mStrokeDrawable?.run {
                bounds = mRect
                state = intArrayOf(android.R.attr.state_enabled)
                draw(canvas)
            }

            canvas.translate((mRect.right + mStrokePadding).toFloat(), 0f)
            canvas.save()
        }


        canvas.restoreToCount(c)
        canvas.translate(0f, 0f)


        // The highlighted box sits at the next input index. Example: 2 entered characters with 120
        // px boxes and 40 px gaps put it at left 320.
        val inputLength = Math.max(0, editableText.length)
        mRect.left = inputLength * (mStrokeWidth + mStrokePadding)
        mRect.right = mRect.left + mStrokeWidth
        mStrokeDrawable?.run {
            state = intArrayOf(android.R.attr.state_focused)
            bounds = mRect
            draw(canvas)
        }

    }


    private fun drawText(canvas: Canvas) {
        var c = canvas.saveCount
        canvas.translate(0f, 0f)

        repeat(editableText.length) {
            val text = editableText[it].toString()
            paint.apply {
                color = mTextColor
                getTextBounds(text, 0, 1, mRect)
                // Centres each glyph in its box using its measured bounds. Example: index 1 gives
                // 160 + 60 = 220 minus the bounds' centre x. The baseline is half the canvas
                // height plus half the glyph height.
                canvas.drawText(
                    text,
                    (it * (mStrokeWidth + mStrokePadding)).toFloat() + (mStrokeWidth) / 2f - mRect.centerX(),
                    canvas.height / 2f + mRect.height() / 2f,
                    this
                )
            }
        }

        canvas.restoreToCount(c)
    }

    /**
     * Returning false suppresses cut, copy and paste actions, together with the disabled long
     * click.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        return false
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        // Fires on every change that leaves the text at exactly mMaxLength characters, passing the
        // string and the maximum length.
        if (editableText.length == mMaxLength) {
            hideSoftInput()
            mOnInputFinishListener?.onTextFinish(editableText.toString(), mMaxLength)
        }
    }

    fun hideSoftInput() {
        context.getSystemService(Context.INPUT_METHOD_SERVICE).run {
            this as InputMethodManager
            // HIDE_NOT_ALWAYS asks the input method to close unless it was shown explicitly by the
            // user.
            hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun setOnTextFinishListener(listener: OnTextFinishListener) {
        mOnInputFinishListener = listener
    }
    /**
     * Kotlin lambda form that wraps the function in an OnTextFinishListener and replaces any
     * previous listener.
     */
    fun onFinish(finish: (text: CharSequence, length: Int) -> Unit) {
        setOnTextFinishListener(object : OnTextFinishListener {
            override fun onTextFinish(text: CharSequence, length: Int) {
                finish(text, length)
            }
        })
    }


    /**
     * Converts density-independent pixels to whole pixels, rounding to the nearest integer.
     */
    private fun dp(value: Float): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).roundToInt()

    interface OnTextFinishListener {
        fun onTextFinish(text: CharSequence, length: Int)
    }
}
