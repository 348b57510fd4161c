/*
 * Checks FragmentSwitcher, ProvidedFragmentSwitcher and SimplePagerAdapter on the activity's
 * support FragmentManager. A fragment counts as shown only if it is added, not hidden, and has
 * both its user-visible hint and its menu visibility on. The provided switcher asks its Provider
 * only for tags it has not created yet. The pager adapter lets tests reach each page's fragment by
 * index.
 */
package ezy.ui.fragment

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import ezy.*
import org.junit.Test

class FragmentTest : EzyTest() {
    /**
     * Reading the activity here builds it as soon as the test instance is created.
     */
    private val fm = activity.supportFragmentManager

    private fun shown(vararg f: Fragment) = f.map { it.isAdded && !it.isHidden && it.userVisibleHint && it.isMenuVisible }

    @Test
    fun switchersShowOneFragmentByTagAndHideTheRest() {
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        val (a, b) = List(2) { Fragment() }
        FragmentSwitcher(activity, container.id).apply { set("a", a); set("b", b); show("a"); show("b") }
        assertEquals(listOf(false, true), shown(a, b))
        val made = mutableListOf<String>()
        val provided = ProvidedFragmentSwitcher(activity, container.id, object : ProvidedFragmentSwitcher.Provider {
            override fun provide(name: String) = Fragment().also { made += name }
        })
        // Showing x a second time reuses the fragment tagged x, so the provider is called only for
        // x and y; idle lets each commit run.
        listOf("x", "y", "x").forEach { provided.show(it); idle() }
        assertEquals(listOf("x", "y"), made)
        assertEquals(listOf(true, false), shown(fm.findFragmentByTag("x")!!, fm.findFragmentByTag("y")!!))
    }

    @Test
    fun simplePagerAdapterServesEveryTitledPage() {
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        val adapter = SimplePagerAdapter(fm, arrayOf("A", "B", "C", "D")) { Fragment() }
        pager.adapter = adapter
        pager.currentItem = 3
        idle()
        assertEquals("D", adapter.getPageTitle(3))
        // Only the current page, 3, counts as shown; its neighbour, page 2, exists but is not
        // visible.
        assertEquals(listOf(false, true), shown(adapter[2]!!, adapter[3]!!))
    }
}
