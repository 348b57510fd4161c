package ezy.ui.background

import android.graphics.Color
import android.graphics.Color.BLUE
import android.graphics.Color.RED
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import ezy.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundTest {
    private val activity = activity()

    private fun fill() = View(activity).apply { setBackgroundColor(BLUE) }

    @Test
    fun drawableDrawsSolidCornersStrokeAndPressed() {
        val d = BackgroundDrawable(activity, attrs(R.attr.bkSolidColor to "#FFFF0000", R.attr.bkCornerRadius to "auto",
            R.attr.bkCornerPosition to "left", R.attr.bkStrokeColor to "#FF0000FF", R.attr.bkStrokeWidth to "2px"))
        val b = d.render(40, 20)
        assertEquals(listOf(RED, BLUE, 0, BLUE), listOf(b.getPixel(20, 10), b.getPixel(20, 0), b.getPixel(0, 0), b.getPixel(39, 0)))
        d.state = intArrayOf(android.R.attr.state_pressed)
        assertEquals(0xFFCC0000.toInt(), d.render(40, 20).getPixel(20, 10))
        val dashed = BackgroundDrawable(activity, attrs(R.attr.bkStrokeColor to "#FF0000FF", R.attr.bkStrokeWidth to "2px",
            R.attr.bkStrokeDashWidth to "4px", R.attr.bkStrokeDashGap to "4px")).render(40, 20)
        assertEquals(setOf(BLUE, 0), (4 until 36).map { dashed.getPixel(it, 0) }.toSet())
    }

    @Test
    fun drawableReadsGradientTypeCentreAndColours() {
        val radial = BackgroundDrawable(activity, attrs(R.attr.bkGradientType to "radial", R.attr.bkGradientRadius to "10px",
            R.attr.bkGradientCenterX to "0", R.attr.bkGradientStartColor to "#FFFF0000", R.attr.bkGradientEndColor to "#FF0000FF"))
        assertEquals(GradientDrawable.RADIAL_GRADIENT, radial.gradientType)
        val r = radial.render(100, 10)
        assertTrue(Color.red(r.getPixel(0, 5)) > 200 && r.getPixel(50, 5) == BLUE)
        val linear = BackgroundDrawable(activity, attrs(R.attr.bkGradientColors to "#FFFF0000, #FF0000FF", R.attr.bkGradientOrientation to "left_right"))
        val l = linear.render(100, 10)
        assertTrue(Color.red(l.getPixel(0, 5)) > 240 && Color.blue(l.getPixel(99, 5)) > 240)
        linear.setColors("#FF00FF00,#FF00FF00")
        assertEquals(Color.GREEN, linear.render(100, 10).getPixel(50, 5))
    }

    @Test
    fun textViewCentresItsIconWithTheText() {
        val tv = BackgroundTextView(activity, attrs(android.R.attr.icon to "@mipmap/login_agree_on", R.attr.bkIconGap to "4px"))
        tv.text = "ab"
        val b = tv.render(200, 40)
        val iw = activity.getDrawable(R.mipmap.login_agree_on)!!.intrinsicWidth
        val left = (200 - iw - 4 - tv.layout.getLineWidth(0).toInt()) / 2
        assertEquals(listOf(iw + 4, 0xFFFF8A00.toInt(), 0), listOf(tv.compoundPaddingLeft, b.getPixel(left + iw / 2, 20), b.getPixel(left - 2, 20)))
    }

    @Test
    fun shadowedViewsPadForShadowAndClipChildren() {
        val a = attrs(R.attr.bkSolidColor to "#FFFF0000", R.attr.bkShadowRadius to "3px", R.attr.bkShadowColor to "#FF000000",
            R.attr.bkShadowPadding to "6px", android.R.attr.padding to "2px", R.attr.bkCornerRadius to "10px")
        for (v in listOf(ShadowedLayout(activity, a), ShadowedLinearLayout(activity, a), ShadowedTextView(activity, a))) {
            assertEquals(listOf(8, 8, 8, 8), listOf(v.paddingLeft, v.paddingTop, v.paddingRight, v.paddingBottom))
        }
        val b = ShadowedLayout(activity, a).apply { addView(fill()) }.render(60, 60)
        assertEquals(listOf(BLUE, RED), listOf(b.getPixel(30, 30), b.getPixel(7, 30)))
        assertNotEquals(BLUE, b.getPixel(8, 8))
        assertTrue(Color.alpha(b.getPixel(4, 30)) > 0)
    }

    @Test
    fun bubblePadsForArrowAndClipsChildren() {
        val a = attrs(R.attr.bkArrowDirection to "top", R.attr.bkArrowWidth to "10px", R.attr.bkArrowHeight to "10px",
            R.attr.bkShadowRadius to "0px", R.attr.bkCornerRadius to "8px", R.attr.bkSolidColor to "#FF00FF00")
        val pad = Rect(5, 5, 5, 5)
        assertTrue(BubbleDrawable(activity, a).getPadding(pad))
        assertEquals(Rect(0, 10, 0, 0), pad)
        val bubble = BubbleLayout(activity, a).apply { addView(fill()) }
        val b = bubble.render(60, 40)
        assertEquals(listOf(10, Color.GREEN, 0, BLUE), listOf(bubble.paddingTop, b.getPixel(30, 8), b.getPixel(5, 8), b.getPixel(30, 25)))
        assertNotEquals(BLUE, b.getPixel(0, 10))
    }
}
