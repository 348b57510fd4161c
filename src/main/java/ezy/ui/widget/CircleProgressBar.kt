/*
 * Draws a round-capped ring, with a fixed 350-degree background arc starting at the top and a
 * gradient-shaded progress arc from the same start drawn over it. onMeasure makes the view square
 * at its measured width, then computes the inset rectangle and radius. It also builds the progress
 * paint's linear gradient, so colours passed to setColors reach the drawing only after measurement
 * runs again. setProgress turns 0–100 into a sweep angle and invalidates, and onDraw then paints
 * both arcs from that shared state.
 */
package ezy.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IntRange

/**
 * Circle Progress Bar
 */
class CircleProgressBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val mStartAngle = 270
    /**
     * The full ring stops 10 degrees short of a circle, leaving a visible gap just before the
     * start point.
     */
    private val mMaxSweepAngle = 350

    private val mBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    private val mDensity = resources.displayMetrics.density
    private val mStrokeWidth = 3 * mDensity
    private var mRadius = 20 * mDensity
    private var mSweepAngle: Int = 0
    private var mPadding: Int = 0
    private val mRect = RectF()
    private var mColors = intArrayOf(
            0xFFFFA842.toInt(),
            0xFFFF6742.toInt(),
            0xFFF8562F.toInt(),
            0xFFFF6742.toInt()
    )

    init {
        // Software rendering is switched on so the shadow layer given to the background paint
        // below is drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        // Background
        mBackgroundPaint.style = Paint.Style.STROKE
        mBackgroundPaint.strokeCap = Paint.Cap.ROUND
        mBackgroundPaint.strokeWidth = mStrokeWidth

        val backgroundColor = 0xFFFFE1D1.toInt()
        mBackgroundPaint.color = backgroundColor
        mBackgroundPaint.setShadowLayer(5 * mDensity, 0f, 0f, backgroundColor)

        // Progress
        mProgressPaint.style = Paint.Style.STROKE
        mProgressPaint.strokeCap = Paint.Cap.ROUND
        mProgressPaint.strokeJoin = Paint.Join.ROUND
        mProgressPaint.strokeWidth = mStrokeWidth
    }

    fun setColors(colors: IntArray) {
        this.mColors = colors
        requestLayout()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height is forced to the width, so the ring always fits a square sized by the width
        // alone.
        setMeasuredDimension(measuredWidth, measuredWidth)
        // Half the stroke is inset so the stroke stays inside the view; for width 100 and density
        // 2 the stroke is 6, the inset 3, the radius 47 and the rect spans 3 to 97.
        val inset = mStrokeWidth / 2 + mPadding

        mRadius = measuredWidth / 2 - inset
        mRect.set(inset, inset, measuredWidth - inset, measuredWidth - inset)

        // Gradient runs from the start of the arc to the end of the maximum sweep
        val center = (measuredWidth / 2).toFloat().toDouble()
        // With y growing downward, 270 degrees is the top of the circle; for the example above the
        // start is about (50, 3) and the end at 620 (260) degrees about (42, 4), and CLAMP spreads
        // the edge colours beyond that span.
        val x0 = (mRadius * Math.cos((mStartAngle * 3.14f / 180).toDouble()) + center).toFloat()
        val y0 = (mRadius * Math.sin((mStartAngle * 3.14f / 180).toDouble()) + center).toFloat()
        val x1 = (mRadius * Math.cos(((mStartAngle + mMaxSweepAngle) * 3.14f / 180).toDouble()) + center).toFloat()
        val y1 = (center + mRadius * Math.sin(((mStartAngle + mMaxSweepAngle) * 3.14f / 180).toDouble())).toFloat()
        mProgressPaint.shader = LinearGradient(x0, y0, x1, y1, mColors, null, Shader.TileMode.CLAMP)

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawArc(mRect, mStartAngle.toFloat(), mMaxSweepAngle.toFloat(), false, mBackgroundPaint)
        if (mSweepAngle > 0) {
            canvas.drawArc(mRect, mStartAngle.toFloat(), mSweepAngle.toFloat(), false, mProgressPaint)
        }
    }

    fun setProgress(@IntRange(from = 0, to = 100) progress: Int) {
        // The sweep scales linearly, so 50 gives 175 degrees and 100 gives the full 350.
        mSweepAngle = (progress * 0.01f * mMaxSweepAngle).toInt()
        invalidate()
    }
}
