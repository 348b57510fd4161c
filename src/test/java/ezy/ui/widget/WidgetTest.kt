package ezy.ui.widget

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import ezy.*
import me.dradalin.framework.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetTest {
    private val activity = activity()
    private val atMost500 = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST)

    @Test
    fun circleProgressBarSweepsFromTheTop() {
        val bar = CircleProgressBar(activity, null)
        bar.setProgress(50)
        val b = bar.render(100, 60)
        assertEquals(100, bar.measuredHeight)
        assertEquals(255 to 0, Color.alpha(b.getPixel(98, 50)) to b.getPixel(1, 50))
    }

    @Test
    fun clearableEditTextIconClearsTheText() {
        val edit = ClearableEditText(activity, attrs()).apply { layoutParams = ViewGroup.LayoutParams(200, 40) }
        val icon = ShapeDrawable().apply { setBounds(0, 0, 20, 20) }
        edit.setCompoundDrawables(null, null, icon, null)
        edit.setText("abc")
        edit.render(200, 40)
        fun tap(x: Int) = edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x.toFloat(), 20f, 0))
        tap(50)
        assertEquals("abc" to 255, edit.text.toString() to icon.alpha)
        tap(190 - edit.paddingRight)
        assertEquals("" to 0, edit.text.toString() to icon.alpha)
    }

    @Test
    fun rippleViewDrawsOnceStarted() {
        val ripple = RippleView(activity).apply { setColor(Color.RED) }
        assertEquals(0, ripple.render(100, 100).getPixel(50, 50))
        ripple.start()
        val centre = ripple.render(100, 100).getPixel(50, 50)
        ripple.stop()
        assertEquals(Color.RED, centre or 0xFF000000.toInt())
        assertTrue(Color.alpha(centre) in 100..140)
    }

    @Test
    fun textSwitcherRotatesItsHtmlLines() {
        val switcher = TextSwitcherMine(activity)
        val lines = { (0..1).map { (switcher.getChildAt(it) as TextView).text } }
        switcher.getResource(arrayListOf("<b>one</b>", "two <hl>hot</hl>"), 1000)
        val end = System.currentTimeMillis() + 5000
        while ("one" !in lines().map { it.toString() } && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        switcher.updateTextSwitcher()
        val text = lines().first { it.toString() == "two hot" } as Spanned
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(4 to activity.getColor(R.color.colorAccent), text.getSpanStart(span) to span.foregroundColor)
    }

    @Test
    fun threeTextViewMeasuresTitleAndDesc() {
        val view = ThreeTextView(activity, attrs(R.attr.ttvTitleText to "Title", R.attr.ttvDescText to "desc",
            R.attr.ttvTitleDescGap to "4px", R.attr.ttvTitleTextSize to "16px", R.attr.ttvDescTextSize to "12px"))
        view.measure(exactly(300), atMost500)
        assertEquals(300 to 0, view.measuredWidth to view.measuredState)
        assertTrue("${view.measuredHeight}", view.measuredHeight in 32..100)
    }

    @Test
    fun verifyCodeViewDrawsBoxesAndFinishesWhenFull() {
        val view = VerifyCodeView(activity, attrs(R.attr.strokeWidth to "40px", R.attr.strokeHeight to "60px",
            R.attr.strokePadding to "10px", R.attr.strokeBackground to "@drawable/naive_bg_loading", android.R.attr.maxLength to "4"))
        view.layoutParams = ViewGroup.LayoutParams(190, 60)
        view.measure(atMost500, atMost500)
        assertEquals(listOf(190, 60, 0), listOf(view.measuredWidth, view.measuredHeight, view.measuredState))
        val b = view.render(190, 60)
        assertEquals(listOf(0xB3, 0xB3, 0), listOf(Color.alpha(b.getPixel(70, 55)), Color.alpha(b.getPixel(170, 55)), b.getPixel(45, 30)))
        var done = ""
        view.onFinish { text, n -> done = "$text/$n" }
        view.setText("12a4")
        assertEquals("", view.text.toString())
        view.setText("1234")
        view.append("5")
        assertEquals("1234" to "1234/4", view.text.toString() to done)
    }
}
