/*
 * Checks the TextView and TabLayout extensions and RiseAdapter. The value getters trim the text,
 * turn blank text into an empty string or zero, and return NaN for floats and doubles that do not
 * parse. setCompoundDrawable takes a slot index in compoundDrawables order (0 left, 1 top) and
 * either a resource id or a drawable; id 0 clears the slot. setTabItemGap puts a gap between
 * neighbouring tabs. RiseAdapter counts a RiseText up to a numeric value and sets text that is not
 * a number directly.
 */
package ezy.ui.extension

import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.tabs.TabLayout
import com.velvenia.heroescamp.R
import ezy.*
import ezy.ui.widget.RiseText
import org.junit.Test

class ExtensionTest : EzyTest() {
    @Test
    fun textViewValuesAndCompoundDrawableSlots() {
        val tv = TextView(activity)
        val values = { listOf(tv.stringValue, tv.floatValue, tv.doubleValue, tv.intValue, tv.longValue) }
        tv.text = " 12 "
        assertEquals(listOf("12", 12f, 12.0, 12, 12L), values())
        tv.text = "  "
        assertEquals(listOf("", 0f, 0.0, 0, 0L), values())
        tv.text = "x"
        assertTrue(tv.floatValue.isNaN() && tv.doubleValue.isNaN())
        tv.setCompoundDrawable(1, R.mipmap.ic_launcher)
        val left = ShapeDrawable().apply { intrinsicWidth = 8; intrinsicHeight = 6 }
        tv.setCompoundDrawable(0, left)
        // A drawable passed in gets bounds from its intrinsic 8×6 size before it is placed, and
        // the top slot still holds the resource drawable.
        assertTrue(left.bounds == Rect(0, 0, 8, 6) && tv.compoundDrawables[1] != null)
        tv.setCompoundDrawable(1, 0)
        // Resource id 0 empties the top slot and leaves only the left drawable.
        assertArrayEquals(arrayOf(left, null, null, null), tv.compoundDrawables)
    }

    @Test
    fun tabItemGapSeparatesTheTabs() {
        val tabs = TabLayout(activity)
        repeat(3) { tabs.addTab(tabs.newTab().setText("t$it")) }
        tabs.setTabItemGap(20)
        tabs.lay(300, 48)
        val strip = tabs.getChildAt(0) as ViewGroup
        // Each gap is a tab's left minus the previous tab's right, measured on the strip that
        // TabLayout keeps as its first child.
        assertEquals(listOf(20, 20), (1..2).map { strip.getChildAt(it).left - strip.getChildAt(it - 1).right })
    }

    @Test
    fun riseAdapterCountsRiseTextUpToTheValue() {
        val view = RiseText(activity).apply { text = "0" }
        val shown = mutableListOf<Double>()
        view.doAfterTextChanged { it.toString().toDoubleOrNull()?.let { v -> shown += v } }
        RiseAdapter.adapt(view, "10.50")
        // 1.5 s of looper time lets the count run; after the null call the text is expected to
        // read the target, 10.50.
        idle(1500)
        RiseAdapter.adapt(view, null)
        assertEquals("10.50", view.text.toString())
        // More than three values were shown, never decreasing, and the first was below 1.
        assertTrue(shown.size > 3 && shown == shown.sorted() && shown.first() < 1.0)
        RiseAdapter.adapt(view, "n/a")
        assertEquals("n/a", view.text.toString())
    }
}
