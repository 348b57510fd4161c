/*
 * Draws a two-part label with centered text in each half. A GradientDrawable, outlined in the main
 * color, spans both halves, and a filled path or a dividing line marks the split. Text, padding
 * and text-size setters call measure(), which lays out both rectangles and the background bounds
 * and then calls update() to rebuild the path for the current style. Style, main color and corner
 * setters call update() directly. draw() then paints the background, the path or line, and both
 * texts, picking text colors per style.
 */
package ezy.ui.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * 分割显示的特殊形状 Drawable，使用示例：
 * TextView bubble = new TextView(this);
 * bubble.setCompoundDrawables(new ShieldDrawable(), null, null, null);
 *
 * 左右两个区域可以显示不同的文字，可控制字体大小、颜色，以及背景颜色，支持简单的圆角。
 */
class ShieldDrawable : Drawable() {
    private var mStyle: Int = 0
    /**
     * Paddings are stored in pixels: each side of a half gets mHPadding, and the top and bottom
     * get mVPadding.
     */
    private var mHPadding = dp2px(5f).toFloat()
    private var mVPadding = dp2px(3f).toFloat()
    private var mMainColor = Color.WHITE // 左边的为主元素颜色
    private var mContrastColor = Color.WHITE // 右边为对比色，主要用来反色处理
    private var mText1: CharSequence = ""
    private var mText2: CharSequence = ""
    private val mRect1 = RectF()
    private val mRect2 = RectF()

    /**
     * Per-corner radii in Path.addRoundRect order, as x,y pairs for top-left, top-right,
     * bottom-right and bottom-left. radii() makes mRadii1 round only the left corners and mRadii2
     * only the right.
     */
    private val mRadii1 = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
    private val mRadii2 = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

    private val mPaint = Paint()
    private val mPath = Path()
    private val mBackground = GradientDrawable() // 大背景

    /**
     * Property initializers run before this block, so setStrokeWidth already sees mMainColor.
     * setTextSize ends in measure(), so both rectangles and the style-0 path exist before any
     * draw.
     */
    init {
        mPaint.isAntiAlias = true
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.style = Paint.Style.FILL
        mPaint.alpha = 0xFF
        setStrokeWidth(1f)
        setTextSize(12f)
    }

    fun setStyle(style: Int) {
        mStyle = style
        update()
    }

    fun setMainColor(color: Int) {
        mMainColor = color
        mBackground.setStroke(mPaint.strokeWidth.toInt(), mMainColor) // 同时更新下背景颜色
        update()
    }

    fun setContrastColor(color: Int) {
        mContrastColor = color
    }

    fun setText(text1: CharSequence, text2: CharSequence) {
        mText1 = text1
        mText2 = text2
        measure()
    }

    fun setPadding(h: Float, v: Float) {
        mHPadding = dp2px(h).toFloat()
        mVPadding = dp2px(v).toFloat()
        measure()
    }

    fun setTextSize(dp: Float) {
        mPaint.textSize = dp2px(dp).toFloat()
        measure()
    }

    fun setStrokeWidth(dp: Float) {
        val strokeWidth = dp2px(dp)
        mPaint.strokeWidth = strokeWidth.toFloat()
        mBackground.setStroke(strokeWidth, mMainColor) // 同时更新下背景颜色
    }

    fun setCornerRadius(dp: Float) {
        // A negative value gives square corners; 4 dp at density 2 gives 8.5, truncated to 8 px,
        // for the background and the outer corners of each half.
        val radius = if (dp < 0) 0f else dp2px(dp).toFloat()
        mBackground.cornerRadius = radius

        // 更新形状，构造出仅指定位置带圆角的矩形
        radii(mRadii1, radius, 0f)
        radii(mRadii2, 0f, radius)
        update()
    }

    /**
     * Builds mPath from the current rectangles and radii, so it has to run after measure() or a
     * radii change for the path to match them.
     */
    private fun update() {
        when (mStyle) {
            STYLE_COMPLEMENTARY -> {
                // 背景是白色
                mPath.reset()
                mPath.addRoundRect(mRect1, mRadii1, Path.Direction.CW)
                mBackground.setColor(Color.WHITE)
            }
            STYLE_CONTRAST -> {
                mPath.reset()
                mPath.addRoundRect(mRect2, mRadii2, Path.Direction.CW)
                mBackground.setColor(mMainColor) // 设置non-transparent颜色，这样就可以当作分割线了
            }
            STYLE_HOLLOW -> {
                mPath.reset()
                mBackground.setColor(Color.WHITE) // 填白色
            }
            else -> {
                mPath.reset()
            }
        }
    }

    private fun radii(radii: FloatArray, left: Float, right: Float) {
        radii[0] = left
        radii[1] = left
        radii[6] = left
        radii[7] = left

        radii[2] = right
        radii[3] = right
        radii[4] = right
        radii[5] = right
    }

    /**
     * Each half is at least textSize wide. With textSize 24 px and padding 10 px, an empty half is
     * 44 px wide. The right half starts where the left one ends.
     */
    private fun measure() {
        // 测量文字
        val textWidth1 = Math.max(mPaint.measureText(mText1, 0, mText1.length), mPaint.textSize)
        val diameter1 = textWidth1 + mHPadding * 2
        val textWidth2 = Math.max(mPaint.measureText(mText2, 0, mText2.length), mPaint.textSize)
        val diameter2 = textWidth2 + mHPadding * 2
        val textHeight = mPaint.textSize + mVPadding * 2

        mRect1.set(0f, 0f, diameter1, textHeight) // width以textSize为准
        mRect2.set(diameter1, 0f, diameter1 + diameter2, textHeight)

        mBackground.setBounds(0, 0, (diameter1 + diameter2).toInt(), textHeight.toInt())
        update()
    }

    override fun draw(canvas: Canvas) {
        mBackground.draw(canvas)

        // 左边文字颜色
        var baseTextColor = Color.WHITE

        // 右边文字颜色
        var primaryTextColor = mMainColor

        when (mStyle) {
            STYLE_COMPLEMENTARY -> {
                mPaint.color = mMainColor
                canvas.drawPath(mPath, mPaint)
            }
            STYLE_CONTRAST -> {
                mPaint.color = mContrastColor // 注意是反色
                canvas.drawPath(mPath, mPaint)
                primaryTextColor = Color.WHITE
            }
            STYLE_HOLLOW -> {
                // 在背景上添加直线来实现
                mPaint.color = mMainColor
                canvas.drawLine(
                    mRect1.right, 0f, // 起点
                    mRect1.right, mRect1.bottom, // 终点
                    mPaint
                )
                baseTextColor = mMainColor
            }
            else -> {
                // For a style value outside the three constants, update() leaves the path empty,
                // so only the background and the text show, with white right text.
                mPaint.color = mContrastColor
                canvas.drawPath(mPath, mPaint)
                primaryTextColor = Color.WHITE
            }
        }

        // 垂直居中
        val baseline = (mPaint.descent() + mPaint.ascent()) / 2
        mPaint.color = baseTextColor
        canvas.drawText(mText1, 0, mText1.length, mRect1.centerX(), mRect1.centerY() - baseline, mPaint)

        mPaint.color = primaryTextColor
        canvas.drawText(mText2, 0, mText2.length, mRect2.centerX(), mRect2.centerY() - baseline, mPaint)
    }

    /**
     * mRect2 ends at the combined width and shares the full height, so it gives the size of the
     * whole label.
     */
    override fun getIntrinsicWidth(): Int {
        return mRect2.right.toInt()
    }

    override fun getIntrinsicHeight(): Int {
        return mRect2.bottom.toInt()
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    companion object {
        const val STYLE_COMPLEMENTARY = 0
        const val STYLE_CONTRAST = 1
        const val STYLE_HOLLOW = 2

        /**
         * Uses the system display density with +0.5f rounding: 5 dp at density 2 gives 10.5,
         * truncated to 10 px.
         */
        private fun dp2px(dp: Float): Int {
            val displayMetrics = Resources.getSystem().displayMetrics
            return (dp * displayMetrics.density + 0.5f).toInt()
        }
    }
}
