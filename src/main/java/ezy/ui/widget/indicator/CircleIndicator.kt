/*
 * Draws a centred row of dots and a selected dot that moves between them as a ViewPager scrolls,
 * either as one sliding circle or as a spring shape made of two circles joined by a pinched path.
 * setupWithViewPager hooks the page-change, adapter-change and data-set listeners. Those listeners
 * keep mFrom, mDest, mPercent, mSelected and mCount up to date and ask for a redraw. onDraw reads
 * that shared state to place the dots and hands the spring shape to Spring, whose update must run
 * before its draw.
 */
package ezy.ui.widget.indicator

import android.content.Context
import android.content.res.Resources
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin

/**
 * 【圆点指示器】
 *
 * 功能：
 * - 跟随ViewPager滑动的圆点与动画
 */
class CircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    companion object {
        private const val TYPE_CIRCLE = 0
        private const val TYPE_SPRING = 1
    }

    private var adapter: PagerAdapter? = null
    /**
     * mFrom and mDest are the page indices the selected dot travels between, and mPercent is its
     * progress from 0 to 1.
     */
    private var mDest = 0
    private var mFrom = 0
    private var mPercent = 0f
    private var mSelected = 0
    private var mType = TYPE_SPRING
    /**
     * The dot count stays 4 until an attached adapter reports its own count.
     */
    private var mCount = 4
    private val spring = Spring()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mColorNormal = 0
    private var mColorSelected = 0
    private var mSize = 0
    private var mGap = 0

    // 适配器变更监听，切换数据监听
    private val onAdapterChangeListener =
        object : ViewPager.OnAdapterChangeListener {
            override fun onAdapterChanged(
                view: ViewPager,
                oldAdapter: PagerAdapter?,
                newAdapter: PagerAdapter?
            ) {
                this@CircleIndicator.adapter = newAdapter
                // Moves the observer to the new adapter, but mCount is not refreshed until that
                // adapter notifies.
                oldAdapter?.unregisterDataSetObserver(dataSetObserver)
                newAdapter?.registerDataSetObserver(dataSetObserver)
            }
        }

    // 数据更新监听，实现自定义适配器UI更新
    private val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            adapter?.let {
                mCount = it.count
                requestLayout()
            }
        }
    }

    private var onPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                // The old selection becomes the start point, so the dot animates away from it.
                mFrom = mSelected
                mDest = position
                mSelected = position
                invalidate()
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // A zero offset means the pager rests on position, so all three indices collapse
                // onto it.
                if (positionOffset == 0f) { // 如果已经静止
                    mFrom = position
                    mDest = position
                    mSelected = position
                }
                when (mSelected) {
                    // While no new page has been selected yet: if position equals mFrom the drag
                    // goes right (from 2, position 2, offset 0.3 gives dest 3 and percent 0.3);
                    // otherwise it goes left (position 1, offset 0.7 gives dest 1 and percent
                    // 0.3).
                    mFrom -> { // 从左向右滑动
                        if (mFrom == position) {
                            mDest = position + 1
                            mPercent = positionOffset
                        } else { // 从右向左滑动
                            mDest = position
                            mPercent = 1 - positionOffset
                        }
                    }
                    else -> {
                        // Measures progress along the whole jump, for example from 0 to 3 at
                        // position 1 and offset 0.5 this gives 1.5 / 3 = 0.5.
                        mPercent = (position + positionOffset - mFrom) / (mDest - mFrom)
                    }
                }
                invalidate()
            }

        }

    init {

        // The typed array must be recycled only after every attribute is read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator)

        // TypeArray obtain
        mColorNormal =
            array.getColor(R.styleable.CircleIndicator_indicatorColorNormal, 0xFFFAF6F5.toInt())
        mColorSelected =
            array.getColor(R.styleable.CircleIndicator_indicatorColorSelected, 0xFFFF0000.toInt())
        mSize =
            array.getDimensionPixelSize(R.styleable.CircleIndicator_indicatorSize, dp2px(12f))
        mGap =
            array.getDimensionPixelSize(R.styleable.CircleIndicator_indicatorGap, dp2px(12f))
        // 0 draws a sliding circle and 1 draws the spring, while any other value draws only the
        // normal dots.
        mType =
            array.getInteger(R.styleable.CircleIndicator_indicatorCircleType, TYPE_SPRING)

        array.recycle()

        // Spring settings
        spring.r1 = mSize / 2f
        spring.r2 = mSize / 2f
    }

    override fun onDraw(canvas: Canvas) {
        val r = mSize / 2f
        // 实际宽度 = 圆圈尺寸 + 间隔留白
        val realWidth = mGap + mSize

        // This is the x of the first dot centre, so the row is centred: width 300, count 4 and
        // step 24 give 114, with dots at 114, 138, 162 and 186.
        val cx0 =
            (width - (mCount - 1) * realWidth) * 0.5f
        val cy = height / 2f
        val p = mPercent
        val cxFrom = cx0 + mFrom * realWidth // Current position
        val cxDest = cx0 + mDest * realWidth // Target position
        paint.color = mColorNormal
        for (i in 0 until mCount) {
            canvas.drawCircle(cx0 + i * realWidth, cy, r, paint)
        }
        paint.color = mColorSelected
        when (mType) {
            TYPE_CIRCLE -> {
                // Linear interpolation between the start and target centres.
                canvas.drawCircle(cxFrom + p * (cxDest - cxFrom), cy, r, paint)
            }
            TYPE_SPRING -> {
                spring.update(cxFrom, cy, cxDest, cy, r, p)
                spring.draw(canvas, paint)
            }
        }
    }

    // 绑定ViewPager
    fun setupWithViewPager(pager: ViewPager) {
        // Detaches from the previous adapter first, so it no longer changes this view.
        adapter?.unregisterDataSetObserver(dataSetObserver)
        adapter = pager.adapter
        adapter?.registerDataSetObserver(dataSetObserver)
        // Removing before adding keeps repeated calls from registering the same listener twice.
        pager.removeOnAdapterChangeListener(onAdapterChangeListener)
        pager.addOnAdapterChangeListener(onAdapterChangeListener)
        pager.removeOnPageChangeListener(onPageChangeListener)
        pager.addOnPageChangeListener(onPageChangeListener)
        // Called directly to load the initial count, and it does nothing when the pager has no
        // adapter.
        dataSetObserver.onChanged()
    }

    // dp convert
    private fun dp2px(dp: Float): Int {
        // Adding 0.5 rounds to the nearest pixel before truncation, using the system density.
        return (Resources.getSystem().displayMetrics.density * dp + 0.5f).toInt()
    }

    /**
     * Keeps a tail circle (x1, y1, r1) and a head circle (x2, y2, r2) plus the path that joins
     * them.
     */
    private class Spring {
        var r1 = 0f
        var r2 = 0f
        var x1 = 0f
        var x2 = 0f
        var y1 = 0f
        var y2 = 0f
        /**
         * The fraction along the tail-to-head segment where the shared curve control point sits.
         */
        var o = 0.7f

        val path = Path()
        private val pointO = PointF()
        private val pointA = PointF()
        private val pointB = PointF()
        private val pointC = PointF()
        private val pointD = PointF()

        fun update(cx1: Float, cy1: Float, cx2: Float, cy2: Float, r: Float, p: Float) {
            when {
                // Up to p 0.2 the tail shrinks from r to 0.25r and the head grows from 0.5r to
                // 0.75r (p 0.1 gives 0.625r for both), they hold steady to 0.8, and then they move
                // toward 0 and r.
                p <= 0.2 -> {
                    val pt = 5 * p
                    r1 = (r - 0.75f * pt * r)
                    r2 = (0.5f * r + 0.25f * pt * r)
                }
                p <= 0.8 -> {
                    r1 = (0.25f * r)
                    r2 = (0.75f * r)
                }
                p < 1 -> {
                    val pt = 5 * (p - 0.8f)
                    r1 = (0.25f * r - 0.25f * pt * r)
                    r2 = (0.75f * r + 0.25f * pt * r)
                }
                else -> {
                    r1 = 0f
                    r2 = r
                }
            }
            when {
                // The head reaches the target in the first half and the tail follows in the second
                // (p 0.25 puts the head halfway); at p of 1 or more both x values keep what the
                // last call set.
                p <= 0.5 -> {
                    x1 = cx1
                    x2 = cx1 + 2 * p * (cx2 - cx1)
                }
                p < 1 -> {
                    x1 = cx1 + 2 * (p - 0.5f) * (cx2 - cx1)
                    x2 = cx2
                }
            }
            y1 = cy1
            y2 = cy2

            updatePath()
        }

        fun updatePath() {
            path.reset()

            val pair = when {
                // Coincident centres give zero offsets, so all four edge points fall onto the
                // centres.
                x1 == x2 && y1 == y2 -> 0f to 0f
                x1 == x2 -> 1f to 0f
                // For a horizontal segment, cos 0 and sin 1 put A and B above the centres and C
                // and D below them.
                y1 == y2 -> 0f to 1f
                else -> atan((x2 - x1).toDouble() / (y2 - y1)).let { cos(it).toFloat() to sin(it).toFloat() }
            }
            val cos = pair.first
            val sin = pair.second

            pointA.apply {
                x = x1 + r1 * cos
                y = y1 - r1 * sin
            }
            pointB.apply {
                x = x2 + r2 * cos
                y = y2 - r2 * sin
            }
            pointC.apply {
                x = x2 - r2 * cos
                y = y2 + r2 * sin
            }
            pointD.apply {
                x = x1 - r1 * cos
                y = y1 + r1 * sin
            }
            pointO.apply {
                x = x1 + (x2 - x1) * o
                y = y1 + (y2 - y1) * o
            }

            // The outline runs from A, curves through O to B, goes straight to C, curves through O
            // to D, and returns to A, so both sides pinch toward O.
            path.moveTo(pointA.x, pointA.y)
            path.quadTo(pointO.x, pointO.y, pointB.x, pointB.y)
            path.lineTo(pointC.x, pointC.y)
            path.quadTo(pointO.x, pointO.y, pointD.x, pointD.y)
            path.lineTo(pointA.x, pointA.y)

            path.close()
        }

        fun draw(canvas: Canvas, paint: Paint) {
            // Both circles and the connector use the same paint, so they fill as one shape.
            canvas.drawCircle(x1, y1, r1, paint)
            canvas.drawCircle(x2, y2, r2, paint)
            canvas.drawPath(path, paint)
        }
    }
}
