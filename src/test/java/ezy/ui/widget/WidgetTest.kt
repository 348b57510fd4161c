/*
 * Checks the custom widgets by measuring, laying out and drawing them, then comparing the recorded
 * draw ops, text and measured sizes. `draws`, `lay`, `attrs` and `exactly` come from the shared
 * base test. `atMost` is a 500 px AT_MOST spec reused by the measure checks. The two text-switcher
 * tests rely on the main looper advancing and on real sleeps, because the switcher swaps lines on
 * a timer.
 */
package ezy.ui.widget

import android.graphics.*
import android.graphics.drawable.ShapeDrawable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import android.widget.TextView
import com.velvenia.heroescamp.idleUntil
import ezy.*
import me.dradalin.framework.R
import me.dradalin.framework.R.attr.*
import org.junit.Test

class WidgetTest : EzyTest() {
    private val atMost = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST)

    @Test
    fun circleProgressBarSweepsFromTheTop() {
        val bar = CircleProgressBar(activity, null).apply { setProgress(50) }
        val (track, arc) = bar.draws(100, 60)
        // The arc rect is inset 1.5 px on each side of the 100 px box, and the arc is painted with
        // a LinearGradient shader.
        assertEquals(listOf(100, listOf(270f, 175f), RectF(1.5f, 1.5f, 98.5f, 98.5f), true),
            listOf(bar.measuredHeight, arc.n, arc.rect, arc.paint.shader is LinearGradient))
        // The track shares the arc's rect and uses a fixed solid colour.
        assertEquals(listOf(listOf(270f, 350f), arc.rect, 0xFFFFE1D1.toInt()), listOf(track.n, track.rect, track.color))
    }

    @Test
    fun clearableEditTextIconClearsTheText() {
        val icon = ShapeDrawable().apply { setBounds(0, 0, 20, 20) }
        val edit = ClearableEditText(activity, attrs()).apply { setCompoundDrawables(null, null, icon, null); setText("abc"); lay(200, 40) }
        // Sends only an ACTION_DOWN at the given x, at y = 20, the vertical middle of the 40 px
        // field.
        fun tap(x: Int) = edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x.toFloat(), 20f, 0))
        // x = 50 is far from the icon at the right edge, so the text stays and the icon keeps full
        // alpha 255.
        tap(50)
        assertEquals("abc" to 255, edit.text.toString() to icon.alpha)
        // 190 minus the right padding lands inside the 20 px icon, which ends at 200 -
        // paddingRight. The tap clears the text, and the icon alpha drops to 0 once the field is
        // empty.
        tap(190 - edit.paddingRight)
        assertEquals("" to 0, edit.text.toString() to icon.alpha)
    }

    @Test
    fun rippleViewDrawsOnceStarted() {
        val ripple = RippleView(activity).apply { setColor(Color.RED) }
        // Before start() the view records no draw ops at all.
        assertEquals(listOf<Op>(), ripple.draws(100, 100))
        ripple.start()
        val circle = ripple.draws(100, 100).single()
        ripple.stop()
        // The only circle is centred at 50,50 in the 100x100 view with zero size, and its alpha is
        // expected within 100..140.
        assertEquals(listOf(Color.RED, RectF(50f, 50f, 50f, 50f), true), listOf(circle.color, circle.rect, circle.paint.alpha in 100..140))
    }

    @Test
    fun textSwitcherRotatesItsHtmlLines() {
        val switcher = TextSwitcherMine(activity).apply { getResource(arrayListOf("<b>one</b>", "two <hl>hot</hl>"), 1000) }
        val lines = { (0..1).map { (switcher.getChildAt(it) as TextView).text } }
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 s of wall time, because the first line only appears after the
        // switcher's own timer fires.
        while (lines().none { "$it" == "one" } && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        switcher.updateTextSwitcher()
        // The `<hl>` tag becomes a ForegroundColorSpan in colorAccent that starts at index 4,
        // right after "two ".
        val text = lines().first { "$it" == "two hot" } as Spanned
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(4 to activity.getColor(R.color.colorAccent), text.getSpanStart(span) to span.foregroundColor)
    }

    @Test
    fun textSwitcherStopsWhileDetachedAndGoesOnWhenBack() {
        val switcher = TextSwitcherMine(activity)
        val root = FrameLayout(activity).apply { addView(switcher); activity.setContentView(this) }
        switcher.getResource(arrayListOf("one", "two"), 1)
        fun lines() = (0..1).map { "${(switcher.getChildAt(it) as TextView).text}" }
        idleUntil { "one" in lines() }
        root.removeView(switcher)
        // Sleeping 1300 ms while detached is far longer than the 1 ms interval. The lines still
        // read "", "one", which shows rotation stops off-window and picks up again once the view
        // is re-added.
        Thread.sleep(1300)
        idle()
        assertEquals(listOf("", "one"), lines())
        root.addView(switcher)
        idleUntil { "two" in lines() }
    }

    @Test
    fun threeTextViewMeasuresTitleAndDescAndEndsTheValue() {
        val view = ThreeTextView(activity, attrs(ttvTitleText to "Title", ttvDescText to "desc", ttvTitleDescGap to "4px",
            ttvTitleTextSize to "16px", ttvDescTextSize to "12px", android.R.attr.text to "value"))
        // Exactly 300 wide and at most 500 high. A measuredState of 0 means no
        // MEASURED_STATE_TOO_SMALL bit is set.
        view.measure(exactly(300), atMost)
        assertEquals(300 to 0, view.measuredWidth to view.measuredState)
        // The lower bound is the title size plus the gap plus the description size: 16 + 4 + 12 =
        // 32 px.
        assertTrue(view.measuredHeight in 32..100)
        view.lay(400, 60)
        // The value line's right edge equals the 400 px width, so the value is drawn flush with
        // the end.
        assertEquals(400f, view.layout.getLineRight(0))
    }

    @Test
    fun verifyCodeViewDrawsBoxesAndFinishesWhenFull() {
        val view = VerifyCodeView(activity, attrs(strokeWidth to "40px", strokeHeight to "60px", strokePadding to "10px",
            strokeBackground to "@drawable/naive_bg_loading", android.R.attr.maxLength to "4")).apply { lay(190, 60) }
        view.measure(atMost, atMost)
        // Four 40 px boxes with 10 px between them need 4 × 40 + 3 × 10 = 190 px, and the height
        // is the 60 px box height. Both fit inside the 500 px AT_MOST spec.
        assertEquals(listOf(190, 60, 0), listOf(view.measuredWidth, view.measuredHeight, view.measuredState))
        view.setText("12")
        val boxes = view.draws(190, 60).filter { it.kind == "round" }.map { it.rect }
        // The fifth rect starts at 2 × (40 + 10) = 100, which is the slot after the two typed
        // digits.
        assertEquals(List(4) { RectF(0f, 0f, 40f, 60f) } + RectF(100f, 0f, 140f, 60f), boxes)
        var done = ""
        view.onFinish { text, n -> done = "$text/$n" }
        view.setText("12a4")
        // Input containing a letter is expected to leave the field empty.
        assertEquals("", view.text.toString())
        view.setText("1234")
        view.append("5")
        // maxLength 4 rejects the fifth character, and onFinish gets the full text and the count
        // 4.
        assertEquals("1234" to "1234/4", view.text.toString() to done)
    }
}
