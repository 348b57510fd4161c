/*
 * Wraps a BackgroundDrawable, insets it by per-side shadow padding, and draws a shadow behind it
 * by filling the inner drawable's clipPath with a white paint that carries a shadow layer. Alpha,
 * color filter, opacity and state pass down to the inner drawable. Its redraw and scheduling
 * requests come back up through this object, which is its callback. getPadding reports shadow plus
 * content padding so the host's children sit inside. onBoundsChange sets the inner drawable's
 * bounds, so it must run before draw produces anything placed correctly.
 */
package ezy.ui.background

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import kotlin.math.max

class ShadowedDrawable(context: Context, attrs: AttributeSet?) : Drawable(), Drawable.Callback {

    /**
     * Registering as the callback routes the inner drawable's invalidation and scheduling through
     * the overrides at the end of the class.
     */
    val drawable = BackgroundDrawable(context, attrs).also { it.callback = this }

    private val mContentPadding: Rect = Rect()
    private val mShadowPadding: Rect = Rect()
    private val mShadowPaint: Paint = Paint()
    private val mShadowRect: Rect = Rect()
    /**
     * When true, onBoundsChange sets mCornerRadius from the size. For example, 200x60 bounds give
     * max(100, 30) = 100.
     */
    private var mIsAutoRadius = true
    @ColorInt private var mShadowColor: Int
    private var mShadowRadius: Float
    private var mShadowDx: Int
    private var mShadowDy: Int
    private var mCornerRadius: Int = 0

    /**
     * With a zero radius no shadow is drawn, even though the paint still has its shadow layer.
     */
    fun isShadowEnabled(): Boolean = mShadowRadius > 0

    fun drawClip(canvas: Canvas) = drawable.drawClip(canvas)

    fun setShadowColor(@ColorInt color: Int) {
        mShadowColor = color
        // The paint keeps the values it was given, so the shadow layer must be set again for the
        // new color to show.
        mShadowPaint.setShadowLayer(mShadowRadius, mShadowDx.toFloat(), mShadowDy.toFloat(), mShadowColor)
        invalidateSelf()
    }

    fun setColors(colors: String) = drawable.setColors(colors)

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.Background)
        val radius = array.getLayoutDimension(R.styleable.Background_bkCornerRadius, 0)
        mShadowColor = array.getColor(R.styleable.Background_bkShadowColor, 0xFFECECEC.toInt())
        mShadowRadius = array.getDimensionPixelSize(R.styleable.Background_bkShadowRadius, 0).toFloat()
        mShadowDx = array.getDimensionPixelSize(R.styleable.Background_bkShadowOffsetX, 0)
        mShadowDy = array.getDimensionPixelSize(R.styleable.Background_bkShadowOffsetY, 0)
        // Each side falls back to this value, which itself falls back to the shadow radius in
        // pixels. For example, a radius of 8px with no padding attributes gives 8 on every side.
        val shadowPadding = array.getDimensionPixelSize(R.styleable.Background_bkShadowPadding, mShadowRadius.toInt())
        mShadowPadding.left = array.getDimensionPixelSize(R.styleable.Background_bkShadowPaddingLeft, shadowPadding)
        mShadowPadding.top = array.getDimensionPixelSize(R.styleable.Background_bkShadowPaddingTop, shadowPadding)
        mShadowPadding.right = array.getDimensionPixelSize(R.styleable.Background_bkShadowPaddingRight, shadowPadding)
        mShadowPadding.bottom = array.getDimensionPixelSize(R.styleable.Background_bkShadowPaddingBottom, shadowPadding)
        // android:padding acts as the fallback for each side, and these values are added on top of
        // the shadow padding.
        val contentPadding = array.getDimensionPixelSize(R.styleable.Background_android_padding, 0)
        mContentPadding.left = array.getDimensionPixelSize(R.styleable.Background_android_paddingLeft, contentPadding)
        mContentPadding.top = array.getDimensionPixelSize(R.styleable.Background_android_paddingTop, contentPadding)
        mContentPadding.right = array.getDimensionPixelSize(R.styleable.Background_android_paddingRight, contentPadding)
        mContentPadding.bottom = array.getDimensionPixelSize(R.styleable.Background_android_paddingBottom, contentPadding)
        array.recycle()

        mIsAutoRadius = radius == -1
        if(!mIsAutoRadius) mCornerRadius = radius
        mShadowPaint.color = Color.WHITE
        mShadowPaint.style = Paint.Style.FILL
        mShadowPaint.isAntiAlias = true
        mShadowPaint.setShadowLayer(mShadowRadius, mShadowDx.toFloat(), mShadowDy.toFloat(), mShadowColor)

    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return drawable.opacity
    }

    override fun draw(canvas: Canvas) {
        if(isShadowEnabled()) canvas.drawPath(drawable.clipPath, mShadowPaint)
        drawable.draw(canvas)
    }

    override fun getPadding(padding: Rect): Boolean {
        // The bitwise or is zero only when all four sides are zero; in that case the content
        // padding is dropped as well and false is returned.
        val isShadow = mShadowPadding.left or mShadowPadding.right or mShadowPadding.top or mShadowPadding.bottom != 0
        if(isShadow) {
            padding.left = mShadowPadding.left + mContentPadding.left
            padding.right = mShadowPadding.right + mContentPadding.right
            padding.top = mShadowPadding.top + mContentPadding.top
            // For example, a left shadow padding of 8 and a left content padding of 4 report 12 on
            // the left.
            padding.bottom = mShadowPadding.bottom + mContentPadding.bottom
        } else padding.set(0, 0, 0, 0)
        return isShadow
    }

    override fun onBoundsChange(bounds: Rect) {
        if (mIsAutoRadius) mCornerRadius = max(bounds.width() / 2, bounds.height() / 2)
        mShadowRect.left = bounds.left + mShadowPadding.left
        mShadowRect.top = bounds.top + mShadowPadding.top
        mShadowRect.right = bounds.right - mShadowPadding.right
        mShadowRect.bottom = bounds.bottom - mShadowPadding.bottom

        // The inner drawable gets the rectangle shrunk by the shadow padding, leaving the margin
        // for the shadow to spread into.
        drawable.bounds = mShadowRect
    }

    override fun onStateChange(state: IntArray): Boolean {
        return drawable.setState(state)
    }

    override fun isStateful(): Boolean {
        return drawable.isStateful
    }

    /**
     * Redraws requested by the inner drawable become redraws of this one.
     */
    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }
}
