package ezy.ui.drawable

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import ezy.render
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawableTest {
    @Test
    fun selectableDrawableSwitchesOnSelection() {
        val normal = ColorDrawable(Color.RED)
        val selected = ColorDrawable(Color.BLUE)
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
        fun ends() = d.render(d.intrinsicWidth, d.intrinsicHeight).let { listOf(it.getPixel(2, it.height / 2), it.getPixel(it.width - 2, it.height / 2)) }
        assertEquals(listOf(Color.RED, Color.BLUE), ends())
        d.setText("A", "Longer")
        assertEquals(listOf(Color.RED, Color.BLUE), ends())
        d.setStyle(ShieldDrawable.STYLE_COMPLEMENTARY)
        assertEquals(listOf(Color.RED, Color.WHITE), ends())
    }
}
