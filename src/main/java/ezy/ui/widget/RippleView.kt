/*
 * Draws circles at the view's center that grow from an initial radius towards a maximum and fade
 * out over mDuration milliseconds. start() runs a self-reposting runnable that adds one circle per
 * mSpeed milliseconds while running. onDraw paints the live circles, drops expired ones, and
 * schedules another frame while any remain. Radius and alpha come from elapsed time and the shared
 * interpolator on each draw. stop() only halts new circles; existing ones play out.
 */
package ezy.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

/**
 * 水波纹
 */
class RippleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var mLastCreateTime: Long = 0
    private var mMaxRadius: Float = 0f
    private var mMaxRadiusSet: Boolean = false                                // 最大半径是否设置
    private var mInitialRadius: Float = 100f                                  // 初始半径
    private var mMaxRadiusRate: Float = 0.85f                                 // 最大半径比例
    private var mDuration: Long = 2000                                        // 动画时长
    private var mSpeed: Int = 1000                                            // 水波纹速度
    private var mInterpolator: Interpolator

    private val mCircleList = ArrayList<Circle>()
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mIsRunning: Boolean = false

    init {
        mInterpolator = LinearInterpolator()
        mPaint.style = Paint.Style.FILL
    }

    fun setStyle(style: Paint.Style) {
        mPaint.style = style
    }

    fun setColor(color: Int) {
        mPaint.color = color
    }

    fun setMaxRadiusRate(maxRadiusRate: Float) {
        mMaxRadiusRate = maxRadiusRate
    }

    fun setInitialRadius(radius: Float) {
        mInitialRadius = radius
    }

    fun setDuration(duration: Long) {
        mDuration = duration
    }

    fun setMaxRadius(maxRadius: Float) {
        mMaxRadius = maxRadius
        mMaxRadiusSet = true
    }

    fun setSpeed(speed: Int) {
        mSpeed = speed
    }

    fun setInterpolator(interpolator: Interpolator?) {
        mInterpolator = interpolator ?: LinearInterpolator()
    }

    /**
     * 需要测量视图大小才能确定最大半径的大小
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Runs only when setMaxRadius was never called, so a later setMaxRadiusRate takes effect
        // at the next size change; e.g. 400x600 at 0.85 gives 400*0.85/2 = 170.
        if (!mMaxRadiusSet) mMaxRadius = Math.min(w, h) * mMaxRadiusRate / 2
    }

    fun start() {
        if (!mIsRunning) {
            mIsRunning = true
            // Runs once now; the runnable then reposts itself.
            mCreateCircle.run()
        }
    }

    fun stop() {
        mIsRunning = false
    }

    override fun onDraw(canvas: Canvas) {
        val iterator = mCircleList.iterator()
        while (iterator.hasNext()) {
            val circle = iterator.next()
            if (System.currentTimeMillis() - circle.createTime < mDuration) { // 绘制一段时间的圆
                // Alpha is written into the shared paint, overriding the alpha of the color from
                // setColor.
                mPaint.alpha = circle.alpha
                canvas.drawCircle(width / 2f, height / 2f, circle.currentRadius, mPaint)
            } else {
                iterator.remove() // 一段时间后移除
            }
        }
        // Keeps redrawing about every 10 ms until the list empties, even after stop().
        if (mCircleList.size > 0) postInvalidateDelayed(10)
    }

    /**
     * 这里使用Runnable定时添加数据
     */
    private val mCreateCircle = object : Runnable {
        override fun run() {
            if (mIsRunning) {
                newCircle()
                postDelayed(this, mSpeed.toLong())
            }
        }
    }

    private fun newCircle() {
        val currentTime = System.currentTimeMillis()
        // Throttles creation when two repost chains overlap, as after stop() then start() before
        // the pending post fires.
        if (currentTime - mLastCreateTime < mSpeed) return
        val circle = Circle()
        mCircleList.add(circle)
        invalidate()
        mLastCreateTime = currentTime
    }

    private inner class Circle {
        val createTime = System.currentTimeMillis()

        val alpha: Int
            get() {
                // Percent spans 0 to 0.5 over the duration; with the linear interpolator alpha
                // falls from 127 to 0, e.g. 1000 of 2000 ms gives 0.25*255 = 63.
                val percent = (System.currentTimeMillis() - createTime).toFloat() * 0.5f / mDuration
                return ((1.0f - 0.5f - mInterpolator.getInterpolation(percent)) * 255).toInt()
            }

        val currentRadius: Float
            get() {
                val percent = (System.currentTimeMillis() - createTime).toFloat() * 1f / mDuration
                // E.g. radius 100 to 300, 1000 of 2000 ms, linear: 100 + 0.5*200 = 200.
                return mInitialRadius + mInterpolator.getInterpolation(percent) * (mMaxRadius - mInitialRadius) // 根据当前时间计算半径
            }
    }
}
