/*
 * Draws a speech-bubble background: a rounded rectangle joined with a triangular arrow on one
 * side, filled with a paint that can carry a centered shadow, and outlined when a stroke is
 * visible. All colors, radii and arrow geometry come from styled attributes read once in init.
 * mPadding stays zero until getPadding runs, and onBoundsChange insets the body by it, so the host
 * should query padding before bounds are set. onBoundsChange then builds mPath, which draw fills
 * and strokes. clip is for a host layer: it erases every pixel outside the inset rounded body.
 */
package ezy.ui.background

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import androidx.annotation.IntDef
import kotlin.math.max

class BubbleDrawable(context: Context, attrs: AttributeSet?) : Drawable() {

    private val mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mClipPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val mShadowRadius: Float
    private val mCornerRadius: Float

    private val mPath = Path()
    /**
     * Per-side margins from getPadding before the stroke width is added; clip and onBoundsChange
     * inset the body rectangle by them.
     */
    private val mPadding = RectF()
    /**
     * Fixed at construction and read only by getPadding; draw recomputes the same test each time.
     */
    private var mHasStroke: Boolean = false
    private val arrow: Arrow

    @IntDef(LEFT, TOP, RIGHT, BOTTOM)
    private annotation class Direction

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout)
        val bgColor = array.getColor(R.styleable.BubbleLayout_bkSolidColor, 0x33222222)
        // getLayoutDimension also accepts layout keywords, so match_parent arrives as -1 and is
        // turned into square corners below.
        val cornerRadius = array.getLayoutDimension(R.styleable.BubbleLayout_bkCornerRadius, dp2px(4f))
        var strokeColor = array.getColor(R.styleable.BubbleLayout_bkStrokeColor, Color.BLACK)
        val strokeWidth = array.getDimension(R.styleable.BubbleLayout_bkStrokeWidth, 0f)
        val shadowColor = array.getColor(R.styleable.BubbleLayout_bkShadowColor, 0xFFCCCCCC.toInt())
        // Serves both as the blur radius of the fill's shadow and as the minimum margin on every
        // side in Arrow.pad.
        mShadowRadius = array.getDimension(R.styleable.BubbleLayout_bkShadowRadius, dp2px(10f).toFloat())
        var arrowWidth = array.getDimension(R.styleable.BubbleLayout_bkArrowWidth, dp2px(6f).toFloat())
        val arrowDirection = array.getInt(R.styleable.BubbleLayout_bkArrowDirection, LEFT)
        val arrowOffset = array.getDimension(R.styleable.BubbleLayout_bkArrowOffset, 0f)
        val arrowHeight = array.getDimension(R.styleable.BubbleLayout_bkArrowHeight, dp2px(10f).toFloat())
        // Without a positive width the arrow falls back to its height
        if(!(arrowWidth > 0)) arrowWidth = arrowHeight
        array.recycle()

        // Any other value, including -2 for wrap_content, is used as a radius as it stands.
        mCornerRadius = if(cornerRadius == -1) 0f else cornerRadius.toFloat()
        mFillPaint.color = bgColor
        mStrokePaint.strokeJoin = Paint.Join.ROUND
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.color = strokeColor
        mStrokePaint.strokeWidth = strokeWidth
        // DST_OUT keeps the destination only where the source is transparent, so this opaque paint
        // erases what lies under it; its color plays no part.
        mClipPaint.color = 0xFFFFFFFF.toInt()
        mClipPaint.style = Paint.Style.FILL
        mClipPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        mHasStroke = mStrokePaint.alpha > 0 && mStrokePaint.strokeWidth > 0
        if(mShadowRadius > 0) {
            // A zero offset spreads the shadow evenly around the whole outline, arrow included.
            mFillPaint.setShadowLayer(mShadowRadius, 0F, 0F, shadowColor)
        }
        arrow = Arrow(arrowDirection, arrowWidth, arrowHeight, arrowOffset)
    }

    // Erases everything outside the rounded body of the bubble
    fun clip(canvas: Canvas) {
        val width = mStrokePaint.strokeWidth
        val back = RectF(bounds.left + mPadding.left + width,
            bounds.top + mPadding.top + width,
            bounds.right - mPadding.right - width,
            bounds.bottom - mPadding.bottom - width)
        val path = Path()
        path.addRect(RectF(bounds), Path.Direction.CW)
        val path2 = Path()
        path2.addRoundRect(back, mCornerRadius, mCornerRadius, Path.Direction.CW)
        path.op(path2, Path.Op.DIFFERENCE)
        canvas.drawPath(path, mClipPaint)
    }

    /**
     * Each side takes the shadow radius, or on the arrow's side the larger of that and the arrow
     * depth. For example, a LEFT arrow 18px wide with a 30px shadow gives 30 on every side, and a
     * 2px stroke makes each side 32.
     */
    override fun getPadding(padding: Rect): Boolean {
        Log.e("bubble", "==> a = $padding")
        padding.left = arrow.pad(LEFT, mShadowRadius)
        padding.right = arrow.pad(RIGHT, mShadowRadius)
        padding.top = arrow.pad(TOP, mShadowRadius)
        padding.bottom = arrow.pad(BOTTOM, mShadowRadius)
        Log.e("bubble", "==> b = $padding")
        // The stored margins leave out the stroke, so onBoundsChange can center the stroke on a
        // line just inside them.
        mPadding.set(padding)
        if (mHasStroke) {
            val width = mStrokePaint.strokeWidth.toInt()
            padding.left += width
            padding.right += width
            padding.top += width
            padding.bottom += width
        }
        Log.e("bubble", "==> c = $padding")
        return true
    }

    override fun onBoundsChange(bounds: Rect) {
        // A stroke straddles its path, so a half-width inset puts its outer edge exactly on the
        // padding line.
        val width = mStrokePaint.strokeWidth / 2
        val back = RectF(bounds.left + mPadding.left + width,
            bounds.top + mPadding.top + width,
            bounds.right - mPadding.right - width,
            bounds.bottom - mPadding.bottom - width)
        arrow.update(back)
        mPath.reset()
        mPath.addRoundRect(back, mCornerRadius, mCornerRadius, Path.Direction.CW)
        // Merging the arrow into the body gives one outline, so fill, shadow and stroke show no
        // seam where they meet.
        mPath.op(arrow.path, Path.Op.UNION)
    }

    override fun draw(canvas: Canvas) {
        val stroke = mStrokePaint.alpha > 0 && mStrokePaint.strokeWidth > 0
        canvas.drawPath(mPath, mFillPaint)
        if(stroke) {
            canvas.drawPath(mPath, mStrokePaint)
        }
    }

    /**
     * Only the fill follows alpha and color filter; the stroke keeps its own paint.
     */
    override fun setAlpha(alpha: Int) {
        mFillPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mFillPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    private fun dp2px(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel, using the system display density. For example,
        // 4dp at density 2.625 gives 10.5 + 0.5, truncated to 11.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * A triangle built in a width by height box at the origin, then moved against the body by
     * update.
     */
    private class Arrow(
        @Direction val direction: Int,
        val width: Float,
        val height: Float,
        val offset: Float
    ) {
        val path = Path()

        /**
         * Only the arrow's own side can grow past the shadow radius: by height for TOP or BOTTOM,
         * and by width for LEFT or RIGHT, as those are the extents the triangle reaches outward.
         * The result is truncated to Int.
         */
        fun pad(direction: Int, padding: Float): Int {
            var result = padding
            if (this.direction == direction) {
                if (direction != LEFT && direction != RIGHT) {
                    result = max(result, height)
                } else {
                    result = max(result, width)
                }
            }
            return result.toInt()
        }

        /**
         * A LEFT arrow has its tip at (0, h/2) and its base on x = width, and TOP mirrors this
         * vertically. RIGHT and BOTTOM have no moveTo, so their contour starts at the origin after
         * reset.
         */
        fun update(bounds: RectF) {
            path.reset()
            when (direction) {
                LEFT -> {
                    path.moveTo(0f, height / 2)
                    path.lineTo(width, 0f)
                    path.lineTo(width, height)
                    path.close()
                }
                TOP -> {
                    path.moveTo(0f, height)
                    path.lineTo(width / 2, 0f)
                    path.lineTo(width, height)
                    path.close()
                }
                RIGHT -> {
                    path.lineTo(width, height / 2)
                    path.lineTo(0f, height)
                    path.close()
                }
                BOTTOM -> {
                    path.lineTo(width, 0f)
                    path.lineTo(width / 2, height)
                    path.close()
                }
            }
            // A positive offset counts from the start edge, a negative one from the end edge, zero centers
            val dx = if (direction == LEFT) {
                bounds.left - width
            } else if (direction == RIGHT) {
                bounds.right
            } else if (offset > 0f) {
                bounds.left + offset
            } else if (offset < 0f) {
                bounds.right - width + offset
            } else {
                bounds.centerX() - width / 2
            }
            // For example, a LEFT arrow 30 high on a body from y=30 to y=130 with offset 0 gets dy
            // = 80 - 15 = 65, which centers it vertically.
            val dy = if (direction == TOP) {
                bounds.top - height
            } else if (direction == BOTTOM) {
                bounds.bottom
            } else if (offset > 0f) {
                bounds.top + offset
            } else if (offset < 0f) {
                bounds.bottom - height + offset
            } else {
                bounds.centerY() - height / 2
            }
            path.offset(dx, dy)
        }

    }

    /**
     * The direction integer read from attributes in init is matched against these values, which
     * follow the Direction annotation.
     */
    companion object {
        private const val LEFT = 0
        private const val TOP = 1
        private const val RIGHT = 2
        private const val BOTTOM = 3
    }
}
