/*
 * Draws a pill-shaped coloured badge with centred white text, sizing itself from a fixed height
 * and the measured text. The text size is 0.8 of the height. setText recomputes the bounds and
 * keeps the top-left corner. onBoundsChange then sets the corner radius to half the height, so the
 * shape is a circle or a pill. A blank text gives a smaller dot, 0.7 of the height. offsetTo
 * centres the badge on a point while keeping it inside a given width.
 */
package ezy.ui.badge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextPaint
import android.util.AttributeSet

class BadgeDrawable : GradientDrawable {

    private val mPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
    private var mHeight = 0
    private var mText: String? = null

    constructor(height: Int, color: Int) {
        init(height, color)
    }

    constructor(context: Context, attrs: AttributeSet?) {

        val a = context.obtainStyledAttributes(attrs, R.styleable.BadgeDrawable)
        val text = a.getString(R.styleable.BadgeDrawable_badgeText)

        // When an attribute is absent, the colour defaults to a pink and the height to 12dp in
        // pixels.
        val color = a.getColor(R.styleable.BadgeDrawable_badgeColor, 0xffff4081.toInt())
        val height = a.getDimensionPixelSize(
            R.styleable.BadgeDrawable_badgeHeight,
            (context.resources.displayMetrics.density * 12).toInt()
        )
        a.recycle()

        init(height, color)
        setText(text)
    }

    internal fun init(height: Int, color: Int) {
        setColor(color)
        mPaint.color = Color.WHITE
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.textSize = height * 0.8f
        mHeight = height
    }

    fun offsetTo(x: Int, y: Int, w: Int) {
        val r = bounds
        // Example: x=100, y=5, w=110, badge 20×12 gives left=min(90, 90)=90 and top=max(0, -1)=0,
        // so the badge stays inside the width and below the top.
        r.offsetTo(Math.min(x - r.width() / 2, w - r.width()), Math.max(0, y - r.height() / 2))
        bounds = r
    }

    fun setHeight(height: Int) {
        mHeight = height
        mPaint.textSize = height * 0.8f
        // Re-measures the current text so the bounds match the new height.
        setText(mText)
    }

    fun setNumber(value: Int) {
        // Values above 99 show "99+". Only zero hides the badge.
        setText(if (value <= 0) "" else if (value > 99) "99+" else value.toString())
        setVisible(value != 0, false)
    }

    fun setText(text: String?) {
        mText = text
        if (mText.isNullOrBlank()) {
            val size = (mHeight * 0.7).toInt()
            resize(size, size)
        } else {
            val w = mPaint.measureText(mText)
            // Adds 0.2 of the height as padding on each side, but is never narrower than tall.
            // Example: height 12 and text width 10 give max(14, 12)=14.
            resize(Math.max((w + mHeight * 0.4).toInt(), mHeight), mHeight)
        }
    }

    private fun resize(w: Int, h: Int) {
        val r = bounds
        setBounds(r.left, r.top, r.left + w, r.top + h)
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Reads the drawable's own bounds, so the radius always follows the current height.
        cornerRadius = this@BadgeDrawable.bounds.height().toFloat() / 2
    }

    override fun draw(canvas: Canvas) {
        // Hidden badges draw neither the shape nor the text.
        if (!isVisible) return
        super.draw(canvas)
        mText?.let { text ->
            canvas.drawText(text,
                bounds.exactCenterX(),
                bounds.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2,
                mPaint)
        }
    }

}
