/*
 * Checks BadgeManager, which keeps counts by key and draws them on the views that observe that
 * key, and BadgeDrawable. A count notified before observe still appears once the view is laid out,
 * and notifying 0 leaves nothing drawn. The drawable takes its height from badgeHeight and its
 * width from its text, shows 120 as "99+" and draws nothing at zero.
 */
package ezy.ui.badge

import android.graphics.RectF
import android.view.*
import android.widget.TextView
import ezy.*
import org.junit.Test

class BadgeTest : EzyTest() {
    @Test
    fun managerDrawsTheCountAndClearsAtZero() {
        val view = View(activity)
        BadgeManager.notify("ezy", 5)
        BadgeManager.observe("ezy", view)
        activity.setContentView(view, ViewGroup.LayoutParams(60, 40))
        idle()
        val (pill, count) = view.draws(60, 40)
        // On a 60×40 view the pill is a 12 px square at the top-right corner, 48..60 by 0..12, and
        // it is recorded before its text.
        assertEquals(listOf(RectF(48f, 0f, 60f, 12f), 0xFFFF4081.toInt(), "5"), listOf(pill.rect, pill.color, count.text))
        BadgeManager.notify("ezy", 0)
        assertEquals(listOf<Op>(), view.draws(60, 40))
    }

    @Test
    fun managerPlacesTheCountOnATextViewNotYetLaidOut() {
        val label = TextView(activity).apply { text = "Mail" }
        BadgeManager.notify("mail", 3)
        BadgeManager.observe("mail", label)
        activity.setContentView(label, ViewGroup.LayoutParams(100, 40))
        idle()
        assertTrue(label.draws(100, 40).any { it.text == "3" })
    }

    @Test
    fun badgeDrawableSizesToItsTextAndHidesAtZero() {
        val d = BadgeDrawable(activity, attrs(R.attr.badgeText to "new message", R.attr.badgeColor to "#00F", R.attr.badgeHeight to "10px"))
        val (pill, text) = d.draws()
        // The corner radius is half of the 10 px height, so 5.
        assertEquals(listOf(10, 5f, 0xFF0000FF.toInt(), "new message"), listOf(d.bounds.height(), pill.n[0], pill.color, text.text))
        // The text makes the badge wider than it is tall, and the pill fills the drawable's bounds
        // exactly.
        assertTrue(d.bounds.width() > 10 && pill.rect == RectF(d.bounds))
        d.setNumber(120)
        assertEquals("99+", d.draws()[1].text)
        d.setNumber(0)
        assertEquals(listOf<Op>(), d.draws())
    }
}
