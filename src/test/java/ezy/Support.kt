/*
 * Shared test helpers. EzyTest gives each test class the Robolectric runner, JUnit asserts, the
 * application and a lazily built activity. The free functions build attribute sets, advance the
 * main looper, lay a view out at an exact size and send single-point touches. Rec is a Canvas that
 * appends one Op for each draw call it is handed. View.draws and Drawable.draws first lay out or
 * bound their target, then draw it into a fresh Rec and return the recorded list, so tests can
 * check colour, geometry, text and path coverage.
 */
package ezy

import android.graphics.*
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.*
import android.view.View.MeasureSpec
import androidx.appcompat.app.AppCompatActivity
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Robolectric runner, JUnit asserts, the application and an activity made on first use. */
@RunWith(RobolectricTestRunner::class)
abstract class EzyTest : org.junit.Assert() {
    val app get() = RuntimeEnvironment.getApplication()!!
    /**
     * Built and taken through setup only the first time a test reads it, so tests that use only
     * the application never create an activity.
     */
    val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()!! }
}

fun attrs(vararg a: Pair<Int, String>) = Robolectric.buildAttributeSet().apply { a.forEach { addAttribute(it.first, it.second) } }.build()!!

/**
 * With the default of 0 ms it runs only tasks already due on the main looper; a larger value also
 * moves the clock forward, so delayed posts and animations fire.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)

fun View.lay(w: Int, h: Int) {
    // Layout params are filled in only when the view has none, so params given by a parent or by
    // the test are kept.
    layoutParams = layoutParams ?: ViewGroup.LayoutParams(w, h)
    measure(exactly(w), exactly(h))
    // The view is placed at the origin, so recorded coordinates are relative to the view itself.
    layout(0, 0, measuredWidth, measuredHeight)
}

/**
 * x is fixed at 50, and down time, event time and meta state are all 0.
 */
fun View.touch(action: Int, y: Float) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y, 0))

/** A call made on a [Rec]: Paint, bounds (a point for circles and text), radius / angles, text, path. */
class Op(val kind: String, val paint: Paint, val rect: RectF, val n: List<Float> = listOf(), val text: String = "", val path: Path? = null) {
    val color = paint.color
    // Rasterises the recorded path into a Region clipped to -99..999 on both axes and tests one
    // pixel; an op recorded without a path makes the !! throw.
    fun covers(x: Int, y: Int) = Region().apply { setPath(path!!, Region(-99, -99, 999, 999)) }.contains(x, y)
}

/** Records the draw calls it is handed (legacy graphics mode draws no pixels); translations not applied. */
class Rec(w: Int, h: Int) : Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
    val ops = mutableListOf<Op>()
    override fun drawRect(r: RectF, p: Paint) { ops += Op("rect", p, RectF(r)) }
    override fun drawRect(r: Rect, p: Paint) = drawRect(RectF(r), p)
    override fun drawRoundRect(r: RectF, rx: Float, ry: Float, p: Paint) { ops += Op("round", p, RectF(r), listOf(rx)) }
    override fun drawCircle(x: Float, y: Float, r: Float, p: Paint) { ops += Op("circle", p, RectF(x, y, x, y), listOf(r)) }
    override fun drawArc(o: RectF, start: Float, sweep: Float, center: Boolean, p: Paint) { ops += Op("arc", p, RectF(o), listOf(start, sweep)) }
    override fun drawText(t: String, x: Float, y: Float, p: Paint) { ops += Op("text", p, RectF(x, y, x, y), text = t) }
    override fun drawText(t: CharSequence, s: Int, e: Int, x: Float, y: Float, p: Paint) = drawText("${t.subSequence(s, e)}", x, y, p)
    /**
     * computeBounds with exact set to true measures the path's real extent, and the path is copied
     * so later changes by the drawer do not alter the recorded op.
     */
    override fun drawPath(path: Path, p: Paint) { ops += Op("path", p, RectF().also { path.computeBounds(it, true) }, path = Path(path)) }
}

/**
 * Lays the view out at w×h and then draws it, background included, into a new recorder.
 */
fun View.draws(w: Int, h: Int) = Rec(w, h).also { lay(w, h); draw(it) }.ops

/**
 * The defaults reuse the current bounds; setBounds runs before drawing so the drawable lays itself
 * out for that size.
 */
fun Drawable.draws(w: Int = bounds.width(), h: Int = bounds.height()) = Rec(w, h).also { setBounds(0, 0, w, h); draw(it) }.ops
