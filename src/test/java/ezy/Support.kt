package ezy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

fun activity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

fun attrs(vararg a: Pair<Int, String>): AttributeSet =
    Robolectric.buildAttributeSet().apply { a.forEach { addAttribute(it.first, it.second) } }.build()

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)

fun View.render(w: Int, h: Int): Bitmap {
    measure(exactly(w), exactly(h))
    layout(0, 0, measuredWidth, measuredHeight)
    return Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
}

fun Drawable.render(w: Int, h: Int): Bitmap =
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { setBounds(0, 0, w, h); draw(Canvas(it)) }

fun View.touch(action: Int, y: Float) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y, 0))
