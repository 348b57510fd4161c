/*
 * Draws a title and a description stacked at the start side of a single-line TextView, while the
 * view's own text is aligned to the end. onMeasure first lets the base TextView measure, then
 * builds or reuses a layout for each extra line through obtainLayout and, unless the height is
 * exact, grows the height to fit the stack. onDraw draws the inherited text and then draws both
 * cached layouts, vertically centred, starting after the left compound drawable and its icon
 * padding. The size setters drop the cached layout so it is rebuilt on the next measure. The
 * colour setters only redraw.
 */
package ezy.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import ezy.ui.widget.threetextview.R

import kotlin.math.max

class ThreeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    private val mTitlePaint: TextPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
    private var mTitleTextGap = 0
    private val mDescPaint: TextPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)

    private var mTitleText: CharSequence? = null

    private var mDescText: CharSequence? = null

    private var mTitleDescGap: Int = 0
    /**
     * Built in onMeasure and read in onDraw; null means that line is not drawn, either because its
     * text is null or empty or because no usable width was available.
     */
    private var mTitleLayout: Layout? = null
    private var mDescLayout: Layout? = null
    private val mIconPaddingLeft: Int
    private val mIconPaddingRight: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ThreeTextView)

        // The description falls back to this view's own text size, while the title falls back to
        // 16 density-independent pixels converted to pixels.
        val ttvDescTextSize = a.getDimension(R.styleable.ThreeTextView_ttvDescTextSize, textSize)
        val ttvDescTextColor = a.getColor(R.styleable.ThreeTextView_ttvDescTextColor, 0xff999999.toInt())
        mDescText = a.getString(R.styleable.ThreeTextView_ttvDescText)
        mTitleDescGap = a.getDimensionPixelSize(R.styleable.ThreeTextView_ttvTitleDescGap, 0)

        val ttvTitleTextSize = a.getDimension(
            R.styleable.ThreeTextView_ttvTitleTextSize, resources.displayMetrics.density * 16
        )
        val ttvTitleTextColor = a.getColor(R.styleable.ThreeTextView_ttvTitleTextColor, 0xff333333.toInt())
        // May be null when the attribute is absent, and is then passed as the family name to
        // Typeface.create.
        val ttvTitleFontFamily = a.getString(R.styleable.ThreeTextView_ttvTitleFontFamily)
        mTitleText = a.getString(R.styleable.ThreeTextView_ttvTitleText)
        mIconPaddingLeft = a.getDimensionPixelSize(R.styleable.ThreeTextView_ttvIconPaddingLeft, 0)
        mIconPaddingRight = a.getDimensionPixelSize(R.styleable.ThreeTextView_ttvIconPaddingRight, 0)
        a.recycle()

        mTitlePaint.apply {
            textAlign = Paint.Align.LEFT
            color = ttvTitleTextColor
            textSize = ttvTitleTextSize
            typeface = Typeface.create(ttvTitleFontFamily, Typeface.NORMAL)
        }

        mDescPaint.apply {
            textAlign = Paint.Align.LEFT
            color = ttvDescTextColor
            textSize = ttvDescTextSize
        }

        // End alignment pushes the inherited TextView text away from the title and description,
        // which are drawn from the left padding edge.
        textAlignment = View.TEXT_ALIGNMENT_TEXT_END


        // The super calls are used here because this class overrides setHorizontallyScrolling to
        // ignore outside calls.
        super.setGravity(Gravity.CENTER_VERTICAL)
        super.setSingleLine()
        super.setHorizontallyScrolling(false)
    }

    override fun setHorizontallyScrolling(whether: Boolean) {
        // intentionally ignored
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
    }

    /**
     * Replaces the inherited value with plain padding, plus the left drawable's intrinsic width
     * and mIconPaddingLeft when that drawable exists. Both the base text and drawTitleDesc
     * therefore start after the icon gap.
     */
    override fun getCompoundPaddingLeft(): Int {
        return super.getCompoundPaddingLeft().let {
            val drawables = compoundDrawables
            if (drawables[0] == null) {
                super.getPaddingLeft()
            } else {
                super.getPaddingLeft() + drawables[0].intrinsicWidth + mIconPaddingLeft
            }
        }
    }

    /**
     * Index 2 of compoundDrawables is the right drawable; its width and mIconPaddingRight are
     * added the same way as on the left.
     */
    override fun getCompoundPaddingRight(): Int {
        return compoundDrawables.let {
            if (it[2] == null) {
                super.getPaddingRight()
            } else {
                super.getPaddingRight() + it[2].intrinsicWidth + mIconPaddingRight
            }
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after super.onMeasure, so the compound paddings used inside obtainLayout already
        // reflect the current drawables.
        mTitleLayout = obtainLayout(mTitleLayout, mTitleText, mTitlePaint, widthMeasureSpec)
        mDescLayout = obtainLayout(mDescLayout, mDescText, mDescPaint, widthMeasureSpec)

        if (mTitleLayout != null || mDescLayout != null) {
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            // With an EXACTLY spec the parent's height is kept even if the stacked lines overflow
            // it.
            if (heightMode != MeasureSpec.EXACTLY) {
                val titleHeight = mTitleLayout?.run { height } ?: 0
                val descHeight = mDescLayout?.run { height } ?: 0
                // The gap counts only when both lines exist, so a lone title or lone description
                // is not offset.
                val gap = if (titleHeight > 0 && descHeight > 0) mTitleDescGap else 0
                // Example: title 42 px, description 34 px, gap 8 px gives 84. With 10 px top and
                // bottom padding the result is 104, unless the single-line base layout is taller.
                // The height is never reduced below what super measured.
                val textHeight = compoundPaddingTop + compoundPaddingBottom + max(titleHeight + gap + descHeight, layout.height)
                setMeasuredDimension(measuredWidth, max(measuredHeight, textHeight))
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTitleDesc(canvas)
    }


    private fun drawTitleDesc(canvas: Canvas) {
        val titleHeight = mTitleLayout?.run { height } ?: 0
        val descHeight = mDescLayout?.run { height } ?: 0
        val gap = if (titleHeight > 0 && descHeight > 0) mTitleDescGap else 0

        val left = compoundPaddingLeft.toFloat()
        // Centres the stack in the whole view height. Example: height 120 and stack 84 give top
        // 18, so the description is drawn at 18 + 42 + 8 = 68.
        val top = (height - titleHeight - descHeight - gap) / 2f

        mTitleLayout?.run {
            canvas.save()
            canvas.translate(left, top)
            draw(canvas)
            canvas.restore()
        }

        mDescLayout?.run {
            canvas.save()
            canvas.translate(left, top + titleHeight + gap)
            draw(canvas)
            canvas.restore()
        }
    }


    private fun obtainLayout(
        oldLayout: Layout?, text: CharSequence?, paint: TextPaint, widthMeasureSpec: Int
    ): Layout? {
        // Usable width is the spec size minus both compound paddings. Example: a spec of 400 with
        // left 48 and right 16 gives 336. An UNSPECIFIED spec often carries size 0, which yields
        // no layout.
        val width = MeasureSpec.getSize(widthMeasureSpec) - compoundPaddingLeft - compoundPaddingRight
        return when {
            text.isNullOrEmpty() -> null
            // Reuses the cached layout only when the text compares equal and the width is
            // unchanged. This is why the size setters null the layout: a new text size alone would
            // not invalidate it.
            oldLayout?.text == text && oldLayout.width == width -> oldLayout
            width < 1 -> null
            else -> {
                when {
                    // Text that fits BoringLayout's criteria, such as a single line with no
                    // complex direction, gets a lighter layout of the given width.
                    BoringLayout.isBoring(text, paint) != null -> {
                        val boring = BoringLayout.isBoring(text, paint)
                        BoringLayout.make(
                            text,
                            paint,
                            width,
                            Layout.Alignment.ALIGN_NORMAL,
                            1f,
                            0f,
                            boring,
                            false
                        )
                    }
                    // Before API 23 StaticLayout.Builder is unavailable, so the deprecated
                    // constructor is used with the same alignment and no extra padding.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> StaticLayout.Builder.obtain(
                        text,
                        0,
                        text.length,
                        paint,
                        width
                    ).setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(false).build()
                    else -> StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
                }
            }
        }
    }


    fun setDescTextSize(size: Float): ThreeTextView = apply {
        mDescPaint.textSize = size
        mDescLayout = null
        requestLayout()
    }

    fun setDescTextGap(gap: Int): ThreeTextView = apply {
        mTitleDescGap = gap
        requestLayout()
    }

    fun setDescTextColor(color: Int): ThreeTextView = apply {
        mDescPaint.color = color
        invalidate()
    }

    /**
     * No layout reset is needed because obtainLayout compares the new text with the cached
     * layout's text.
     */
    fun setDescText(value: CharSequence?): ThreeTextView = apply {
        mDescText = value
        requestLayout()
    }

    fun setTitleTextSize(size: Float): ThreeTextView = apply {
        mTitlePaint.textSize = size
        mTitleLayout = null
        requestLayout()
    }

    fun setTitleTextGap(gap: Int): ThreeTextView = apply {
        mTitleTextGap = gap
        requestLayout()
    }

    /**
     * Layouts draw with the paint they were built with, so a colour change only needs a redraw.
     * The size setters must rebuild because line metrics depend on text size.
     */
    fun setTitleTextColor(color: Int): ThreeTextView = apply {
        mTitlePaint.color = color
        invalidate()
    }

    fun setTitleText(value: CharSequence?): ThreeTextView = apply {
        mTitleText = value
        requestLayout()
    }
}
