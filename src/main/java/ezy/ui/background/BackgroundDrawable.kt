/*
 * Builds a GradientDrawable from a view's XML attributes: solid or gradient fill, stroke and dash,
 * corner radius and which corners are rounded. A radius of -1 selects automatic mode, where
 * onBoundsChange sets the radius to half the shorter side so the ends become semicircles. Every
 * radius change stores the eight radii and rebuilds clipPath, the rounded rectangle inset by the
 * stroke width, which drawClip uses to erase everything outside it with a DST_OUT paint. A
 * non-stateful solid color gets a darker pressed-state color derived from it.
 */
package ezy.ui.background

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

class BackgroundDrawable(context: Context, attrs: AttributeSet?) : GradientDrawable() {

	/** 圆角自动处理, 默认是true(即会将圆角处理为半圆) */
	private var mIsAutoRadius = true
	/**
	 * Eight values, an x and y radius for top-left, top-right, bottom-right and bottom-left, in
	 * the order setCornerRadii and Path.addRoundRect take them.
	 */
	private var mRadii: FloatArray? = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
	private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
	//繪製需要圓角的區域
	val clipPath = Path()
	/**
	 * 圆角位置
	 */
	private var mCornerPosition = 0
	/**
	 * Kept so updateClip can inset the clip path by the same width passed to setStroke.
	 */
	private var mStrokeWidth = 0

	init {

		val a = context.obtainStyledAttributes(attrs, R.styleable.Background)

		// Multiplies the HSV brightness of a non-stateful solid color to give its pressed color;
		// 0.8 darkens it by a fifth.
		val pressedRatio = a.getFloat(R.styleable.Background_bkPressedRatio, 0.8f) //tintRatio
		val solidColor :ColorStateList? = a.getColorStateList(R.styleable.Background_bkSolidColor)
		val cornerRadius = a.getLayoutDimension(R.styleable.Background_bkCornerRadius, 0)
		// Must be read before setCornerRadius is called below, because that override switches on
		// this position.
		mCornerPosition = a.getInt(R.styleable.Background_bkCornerPosition, 0)
		val strokeColor = a.getColor(R.styleable.Background_bkStrokeColor, Color.TRANSPARENT)
		val strokeWidth = a.getDimensionPixelSize(R.styleable.Background_bkStrokeWidth, 0)
		val dashWidth = a.getDimensionPixelSize(R.styleable.Background_bkStrokeDashWidth, 0)
		val dashGap = a.getDimensionPixelSize(R.styleable.Background_bkStrokeDashGap, 0)
		val gradientType = a.getInt(R.styleable.Background_bkGradientType, 0)
		val gradientRadius = a.getDimensionPixelSize(R.styleable.Background_bkGradientRadius, 0)
		val gradientCenterX = a.getFloat(R.styleable.Background_bkGradientCenterX, 0.5f)
		val gradientCenterY = a.getFloat(R.styleable.Background_bkGradientCenterY, 0.5f)
		// An explicit comma-separated list wins; otherwise any of start, center or end builds a
		// two- or three-color gradient, with unset ones read as 0, and if none is set the solid
		// color is used.
		var gradientColors = parseColors(a.getString(R.styleable.Background_bkGradientColors))
		if (null == gradientColors) {
			val startColorExists = a.hasValue(R.styleable.Background_bkGradientStartColor)
			val centerColorExists = a.hasValue(R.styleable.Background_bkGradientCenterColor)
			val endColorExists = a.hasValue(R.styleable.Background_bkGradientEndColor)
			if (startColorExists || centerColorExists || endColorExists) {
				val startColor = a.getColor(R.styleable.Background_bkGradientStartColor, 0)
				val centerColor = a.getColor(R.styleable.Background_bkGradientCenterColor, 0)
				val endColor = a.getColor(R.styleable.Background_bkGradientEndColor, 0)
				if (centerColorExists) gradientColors = intArrayOf(startColor, centerColor, endColor)
				else gradientColors = intArrayOf(startColor, endColor)
			}
		}
		// An orientation index outside the enum range falls back to TOP_BOTTOM.
		val orientation = try {
			Orientation.values()[a.getInt(R.styleable.Background_bkGradientOrientation, 0)]
		} catch (e: IndexOutOfBoundsException) {
			Orientation.TOP_BOTTOM
		}

		a.recycle()

		// In automatic mode the radius is left unset here and first applied when bounds arrive.
		mIsAutoRadius = cornerRadius == -1
		if (!mIsAutoRadius) {
			setCornerRadius(cornerRadius.toFloat())
		}
		setStroke(strokeWidth, strokeColor, dashWidth.toFloat(), dashGap.toFloat())
		mStrokeWidth = strokeWidth
		if (gradientColors != null) setColors(gradientColors)
		else setColor(solidColor, pressedRatio)
		setOrientation(orientation)
		setGradientCenter(gradientCenterX, gradientCenterY)
		setGradientRadius(gradientRadius.toFloat())
		setGradientType(gradientType)

		mPaint.color = Color.WHITE
		mPaint.style = Paint.Style.FILL
		// DST_OUT clears the destination wherever this paint draws, so only its alpha matters, not
		// its color.
		mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
	}

	/**
	 * Storing the array after the superclass call keeps the clip path in step with the drawn
	 * shape.
	 */
	override fun setCornerRadii(radii: FloatArray?) {
		super.setCornerRadii(radii)
		this.mRadii=radii
		updateClip()
	}

	/**
	 * Positions outside 0 to 6 match no branch and the radius is dropped. Example:
	 * CORNERS_SIDE_LEFT with r = 10 gives {10,10,0,0,0,0,10,10}, rounding only top-left and
	 * bottom-left.
	 */
	override fun setCornerRadius(r: Float) {
		when (mCornerPosition) {
			CORNERS_NORMAL -> {
				super.setCornerRadius(r)
				this.mRadii=floatArrayOf(r, r, r, r, r, r, r, r)
				updateClip()
			}
			CORNERS_SIDE_LEFT ->{
				setCornerRadii( floatArrayOf(r, r, 0f, 0f, 0f, 0f, r, r))
			}
			CORNERS_SIDE_RIGHT ->{
				setCornerRadii( floatArrayOf(0f, 0f, r, r, r, r, 0f, 0f))
			}
			CORNERS_SIDE_TOP ->{
				setCornerRadii( floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f))
			}
			CORNERS_SIDE_BOTTOM ->{
				setCornerRadii( floatArrayOf(0f, 0f, 0f, 0f, r, r, r, r))
			}
			CORNERS_DIAGONAL_DOWN -> {
				setCornerRadii( floatArrayOf(r, r, 0f, 0f, r, r,0f,0f))
			}
			CORNERS_DIAGONAL_UP ->{
				setCornerRadii( floatArrayOf(0f, 0f, r, r, 0f, 0f, r, r))
			}
		}
	}

	override fun onBoundsChange(bounds: Rect) {
		super.onBoundsChange(bounds)
		if (mIsAutoRadius) {
			// Example: bounds 200×80 give w = 100, h = 40, so the radius is 40; integer halving
			// rounds odd sizes down.
			val w = bounds.width() / 2
			val h = bounds.height() / 2
			setCornerRadius(if (w > h) h.toFloat() else w.toFloat())
		}
		// Runs even without automatic radius, because the inset rectangle depends on the new
		// bounds.
		updateClip()
	}

	/**
	 * A string that fails to parse leaves the current colors unchanged.
	 */
	fun setColors(colors: String) {
		val colorIntArr = parseColors(colors)
		if (colorIntArr != null) setColors(colorIntArr)
	}

	override fun onStateChange(stateSet: IntArray?): Boolean {
		return super.onStateChange(stateSet)
	}

	/**
	 * A null list becomes transparent; a stateful list is used as given; a ratio near zero keeps a
	 * single color with no pressed variant.
	 */
	private fun setColor(solidColor: ColorStateList?, pressedRatio: Float) {
		var nowSolidColor = solidColor
		if (null == nowSolidColor) {
			nowSolidColor = ColorStateList.valueOf(Color.TRANSPARENT)!!
		}
		if (nowSolidColor.isStateful) {
			setColor(nowSolidColor)
		} else if (pressedRatio > 0.0001f) {
			setColor(csl(nowSolidColor.defaultColor, pressedRatio))
		} else {
			setColor(nowSolidColor.defaultColor)
		}
	}

	private fun greyer(color:Int):Int {
		// Weights red, green and blue by 0.299, 0.587 and 0.114; pure red gives 255 × 0.299 ≈ 76,
		// an opaque grey 76,76,76.
		val gr = (0xff and (color shr (8 * 2))) * 0.299f + (0xff and (color shr (8 * 1))) * 0.587f + (0xff and (color shr (8 * 0))) * 0.114f
		val grey = Math.round(gr)
		return Color.argb(255, grey, grey, grey)
	}

	private fun darker(color:Int, ratio:Float):Int {
		var color = color
		// 全透明时用半透明灰色作为按下色
		if (color shr 24 == 0) {
			color = 0x22808080
		}
		val hsv = FloatArray(3)
		Color.colorToHSV(color, hsv)
		hsv[2] *= ratio
		// Alpha is carried over unchanged and only brightness scales; with the grey fallback and
		// ratio 0.8 each channel drops from 0x80 to about 0x66.
		return Color.HSVToColor(color shr 24, hsv)
	}

	/**
	 * The pressed spec comes first because a ColorStateList returns the first matching spec; the
	 * empty spec then matches every other state.
	 */
	private fun csl(normal:Int, ratio:Float):ColorStateList {
		val pressed = darker(normal, ratio)
		val states = arrayOfNulls<IntArray>(2)

		states[0] = intArrayOf(android.R.attr.state_pressed)
		states[1] = intArrayOf()
		val colors = intArrayOf(pressed, normal)
		return ColorStateList(states, colors)
	}

	private fun parseColors(colors:String?):IntArray? {
		if (colors!=null&&!colors.isEmpty()){
			try {
				// Leading empty entries are skipped but later empty ones are kept, so
				// "#FF0000,,#0000FF" throws in parseColor and the whole result is null.
				val colorStrs = colors.replace(" ", "").split(",")
				val outList = ArrayList<String>()
				var startFilter = false
				colorStrs.forEach {
					if (startFilter){
						outList.add(it)
					}else if(!it.isEmpty()) {
						outList.add(it)
						startFilter=true
					}
				}
				return outList.map {
					Color.parseColor(it)
				}.toIntArray()
			}catch (e:Exception){
				e.printStackTrace()
				return null
			}
		}else{
			return null
		}
	}

	/**
	 * Uses the current bounds, so before bounds are set the path is built on an empty rectangle.
	 */
	private fun updateClip(){
		val rect = RectF(bounds)
		rect.inset(mStrokeWidth.toFloat(),mStrokeWidth.toFloat())
		clipPath.reset()
		clipPath.addRoundRect(rect,mRadii, Path.Direction.CW)
	}

	/**
	 * Erases the canvas outside clipPath, so it only trims content already drawn on that canvas.
	 */
	fun drawClip(canvas: Canvas){
		val path = Path()
		val rect = RectF(bounds)
		path.addRect(rect,Path.Direction.CW)
		path.op(clipPath,Path.Op.DIFFERENCE)
		canvas.drawPath(path, mPaint)
	}

	companion object {
		//圓角位置
		//四角都是圓角
		const val CORNERS_NORMAL=0;
		//左側是圓角
		const val CORNERS_SIDE_LEFT=1;
		//右側是圓角
		const val CORNERS_SIDE_RIGHT=2;
		//上側是圓角
		const val CORNERS_SIDE_TOP=3;
		//下側是圓角
		const val CORNERS_SIDE_BOTTOM=4;
		//左上右下是圓角
		const val CORNERS_DIAGONAL_DOWN=5;
		//左下右上圓角
		const val CORNERS_DIAGONAL_UP=6;
	}
}
