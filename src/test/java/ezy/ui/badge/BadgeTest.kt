package ezy.ui.badge

import android.view.View
import android.widget.FrameLayout
import ezy.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BadgeTest {
    private val activity = activity()
    private val pink = 0xFFFF4081.toInt()

    @Test
    fun managerDrawsTheCountAndClearsAtZero() {
        val view = View(activity)
        BadgeManager.notify("ezy", 5)
        BadgeManager.observe("ezy", view)
        activity.setContentView(FrameLayout(activity).apply { addView(view, 60, 40) })
        idle()
        assertEquals(pink, view.render(60, 40).getPixel(50, 6))
        BadgeManager.notify("ezy", 0)
        assertNotEquals(pink, view.render(60, 40).getPixel(50, 6))
    }

    @Test
    fun badgeDrawableSizesToItsTextAndHidesAtZero() {
        val d = BadgeDrawable(activity, attrs(R.attr.badgeText to "new", R.attr.badgeColor to "#FF0000FF", R.attr.badgeHeight to "20px"))
        assertEquals(20, d.bounds.height())
        val w = d.bounds.width()
        assertEquals(0xFF0000FF.toInt(), d.render(w, 20).getPixel(w / 2, 1))
        d.setNumber(120)
        assertTrue(d.isVisible && d.bounds.width() > 20)
        d.setNumber(0)
        assertFalse(d.isVisible)
        assertEquals(0, d.render(20, 20).getPixel(10, 1))
    }
}
