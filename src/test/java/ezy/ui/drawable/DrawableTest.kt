/*
 * Checks SelectableDrawable, which switches to its second drawable when the state includes
 * selected, and ShieldDrawable, a two-part label whose fills depend on its style. Each fill op is
 * reduced to its text, hex colour and left-right x range, so the expected strings show the order
 * and the geometry together.
 */
package ezy.ui.drawable

import android.graphics.*
import android.graphics.drawable.ColorDrawable
import ezy.*
import org.junit.Test

class DrawableTest : EzyTest() {
    @Test
    fun selectableDrawableSwitchesOnSelection() {
        val (normal, selected) = List(2) { ColorDrawable() }
        val d = SelectableDrawable(normal, selected)
        assertSame(normal, d.current)
        d.state = intArrayOf(android.R.attr.state_selected)
        assertSame(selected, d.current)
    }

    @Test
    fun shieldDrawableFillsItsTwoPartsInStyleColours() {
        val d = ShieldDrawable().apply {
            setText("A", "B"); setPadding(4f, 2f); setCornerRadius(0f)
            setMainColor(Color.RED); setContrastColor(Color.BLUE); setStyle(ShieldDrawable.STYLE_CONTRAST)
        }
        fun fills() = d.draws(d.intrinsicWidth, d.intrinsicHeight).filter { it.paint.style == Paint.Style.FILL }
            .map { "${it.text}${"%x".format(it.color)}@${it.rect.left.toInt()}-${it.rect.right.toInt()}" }
        // In contrast style the red main part spans 0..39 with the blue part over it at 20..40.
        // Each text is white and centred, at x 10 and x 30.
        assertEquals(listOf("ffff0000@0-39", "ff0000ff@20-40", "Affffffff@10-10", "Bffffffff@30-30"), fills())
        d.setText("A", "Longer text here")
        // A longer right text widens only the right part, whose end moves from 40 to 44.
        assertEquals("ff0000ff@20-44", fills()[1])
        d.setStyle(ShieldDrawable.STYLE_COMPLEMENTARY)
        // In complementary style a white fill covers the whole 0..43 width and a red left part
        // covers 0..20. The right text is drawn in red, centred at 32.
        assertEquals(listOf("ffffffff@0-43", "ffff0000@0-20", "Affffffff@10-10", "Longer text hereffff0000@32-32"), fills())
    }
}
