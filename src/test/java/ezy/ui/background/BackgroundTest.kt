/*
 * Checks BackgroundDrawable and the views built on it, reading attributes through attrs and
 * inspecting the draw calls Rec records. The drawable tests cover solid fill, a corner radius
 * limited to one side, stroke and dash, the pressed state, and radial or linear gradients. The
 * view tests cover a text view that centres its icon together with the text, shadowed layouts that
 * add shadow padding and clip their children to the rounded body, and a bubble layout padded for
 * its arrow. A clip op is recognised by the DST_OUT blend mode on its paint and is recorded after
 * the children.
 */
package ezy.ui.background

import android.graphics.*
import android.graphics.Color.*
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable.Orientation
import android.view.*
import ezy.*
import ezy.ui.background.R.attr.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BackgroundTest : EzyTest() {
    /**
     * Adds one blue child, so its recorded fill sits between the body op and the clip op.
     */
    private fun ViewGroup.fill() = apply { addView(View(activity).apply { setBackgroundColor(BLUE) }) }

    @Test
    fun drawableDrawsSolidCornersStrokeAndPressed() {
        val d = BackgroundDrawable(activity, attrs(bkSolidColor to "#F00", bkCornerRadius to "auto", bkCornerPosition to "left",
            bkStrokeColor to "#00F", bkStrokeWidth to "2px"))
        // Only one op is recorded, so the stroke width and colour are read from the Robolectric
        // shadow instead of from a draw call.
        val fill = d.draws(40, 20).single()
        assertEquals(listOf(RED, 2, BLUE), listOf(fill.color, shadowOf(d).strokeWidth, shadowOf(d).strokeColor))
        // Only the left corners are rounded: pixel (2,2) lies outside the rounded top-left corner,
        // while (38,2) near the square top-right corner is filled.
        assertEquals(false to true, fill.covers(2, 2) to fill.covers(38, 2))
        // Setting the pressed state alone changes the fill colour.
        d.state = intArrayOf(android.R.attr.state_pressed)
        assertEquals(0xFFCC0000.toInt(), d.draws(40, 20)[0].color)
        val dashed = shadowOf(BackgroundDrawable(activity, attrs(bkStrokeWidth to "2px", bkStrokeDashWidth to "4px", bkStrokeDashGap to "3px")))
        assertEquals(4f to 3f, dashed.strokeDashWidth to dashed.strokeDashGap)
    }

    @Test
    fun drawableReadsGradientTypeCentreAndColours() {
        val radial = BackgroundDrawable(activity, attrs(bkGradientType to "radial", bkGradientRadius to "10px", bkGradientCenterX to "0",
            bkGradientStartColor to "#F00", bkGradientEndColor to "#00F"))
        assertTrue(radial.draws(9, 9).single().paint.shader is RadialGradient)
        // A centre x of "0" reads as 0f and a radius of 10px as 10f; the start and end colours
        // become a two-entry colours array.
        assertEquals(listOf(0f, 10f, listOf(RED, BLUE)), listOf(radial.gradientCenterX, radial.gradientRadius, radial.colors!!.toList()))
        val linear = BackgroundDrawable(activity, attrs(bkGradientColors to "#FFFF0000, #FF0000FF", bkGradientOrientation to "left_right"))
        assertEquals(Orientation.LEFT_RIGHT to listOf(RED, BLUE), linear.orientation to linear.colors!!.toList())
        // setColors takes a comma-separated string; the attribute above shows that a space after
        // the comma is accepted.
        linear.setColors("#FF00FF00,#FF00FF00")
        assertEquals(listOf(GREEN, GREEN), linear.colors!!.toList())
    }

    @Test
    fun textViewCentresItsIconWithTheText() {
        val tv = BackgroundTextView(activity, attrs(android.R.attr.icon to "@drawable/abc_text_cursor_material", bkIconGap to "4px")).apply { text = "ab" }
        val icon = tv.draws(200, 40).single { it.kind == "rect" }
        // The icon, the gap and the text are centred together. The left edge is (200 - 2 px icon -
        // 4 px gap - line width) / 2. The icon is recorded as a 2 px wide rect from y 19 to 21,
        // centred in the 40 px height, and compoundPaddingLeft is 2 + 4 = 6.
        val left = (200 - 2 - 4 - tv.layout.getLineWidth(0).toInt()) / 2f
        assertEquals(6 to RectF(left, 19f, left + 2, 21f), tv.compoundPaddingLeft to icon.rect)
    }

    @Test
    fun viewsBuildFromCodeAndTheShadowRepaintsWithItsBackground() {
        val views = listOf(BackgroundTextView(activity), ShadowedTextView(activity), ShadowedLayout(activity), ShadowedLinearLayout(activity), BubbleLayout(activity))
        assertTrue(views.all { it.background != null })
        val shadowed = ShadowedDrawable(activity, attrs(bkSolidColor to "#F00"))
        var repaints = 0
        shadowed.callback = object : Drawable.Callback {
            override fun invalidateDrawable(who: Drawable) { repaints++ }
            override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {}
            override fun unscheduleDrawable(who: Drawable, what: Runnable) {}
        }
        // New colours must reach invalidateDrawable on the callback, so the owning view repaints.
        shadowed.setColors("#FF00FF00,#FF0000FF")
        assertTrue(repaints > 0)
    }

    @Test
    fun shadowedViewsPadForShadowAndClipChildren() {
        val a = attrs(bkSolidColor to "#F00", bkShadowRadius to "3px", bkShadowColor to "#000", bkShadowPadding to "6px",
            android.R.attr.padding to "2px", bkCornerRadius to "10px")
        for (v in listOf(ShadowedLayout(activity, a), ShadowedLinearLayout(activity, a), ShadowedTextView(activity, a))) {
            // Each side is the 6 px shadow padding plus the 2 px view padding, so 8.
            assertEquals(Rect(8, 8, 8, 8), Rect(v.paddingLeft, v.paddingTop, v.paddingRight, v.paddingBottom))
        }
        // The ops come in order: the shadow, the red body, the blue child and the clip that erases
        // outside the body.
        val (shadow, body, child, clip) = ShadowedLayout(activity, a).fill().draws(60, 60)
        // The shadow covers the 60×60 box inset by the 6 px shadow padding, so 6..54. The 3 px
        // radius and the black colour are read from the paint's shadow layer.
        assertEquals(listOf(RectF(6f, 6f, 54f, 54f), 3f, BLACK), shadowOf(shadow.paint).run { listOf(shadow.rect, shadowRadius, shadowColor) })
        assertEquals(listOf(RED, 10f, BLUE, BlendMode.DST_OUT), listOf(body.color, body.n[0], child.color, clip.paint.blendMode))
        // (8,8) lies outside the body's 10 px corner arc, which starts at 6, so it is clipped;
        // (30,30) is inside the body and is not.
        assertEquals(true to false, clip.covers(8, 8) to clip.covers(30, 30))
    }

    @Test
    fun bubblePadsForArrowAndClipsChildren() {
        val a = attrs(bkArrowDirection to "top", bkArrowWidth to "10px", bkArrowHeight to "10px", bkShadowRadius to "0px",
            bkCornerRadius to "8px", bkSolidColor to "#0F0")
        val pad = Rect(5, 5, 5, 5)
        // getPadding overwrites the rect it is passed and returns true. A top arrow with no shadow
        // pads only the top, by the 10 px arrow height.
        assertTrue(BubbleDrawable(activity, a).getPadding(pad))
        assertEquals(Rect(0, 10, 0, 0), pad)
        val (body, child, clip) = BubbleLayout(activity, a).fill().draws(60, 40)
        assertEquals(listOf(GREEN, BLUE, BlendMode.DST_OUT), listOf(body.color, child.color, clip.paint.blendMode))
        // The body starts below the 10 px arrow. (1,11) is at the far left of the row just below
        // the arrow and outside the 8 px corner, so it is clipped, while (30,25) is inside the
        // body.
        assertEquals(listOf(true, true, false), listOf(body.covers(30, 25), clip.covers(1, 11), clip.covers(30, 25)))
    }
}
