/*
 * Binds two CircleIndicators, one plain and one of the spring type, to the same three-page
 * ViewPager and reads back their draw ops. The pager is given a 100x100 size and idled before the
 * indicators attach, so its pages are laid out when the indicators read it.
 */
package ezy.ui.widget.indicator

import android.graphics.Color.*
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import ezy.*
import ezy.ui.widget.indicator.R.attr.*
import ezy.ui.widget.welcome.ImagePagerAdapter
import org.junit.Test

class CircleIndicatorTest : EzyTest() {
    @Test
    fun indicatorFollowsThePagerPlainAndSpring() {
        val pager = ViewPager(activity).apply { adapter = ImagePagerAdapter(Array(3) { R.mipmap.share_1 }) }
        activity.setContentView(pager, ViewGroup.LayoutParams(100, 100))
        idle()
        val (plain, spring) = listOf("circle", "spring").map {
            CircleIndicator(activity, attrs(indicatorSize to "10px", indicatorGap to "10px", indicatorCircleType to it,
                indicatorColorNormal to "#00F", indicatorColorSelected to "#F00")).apply { setupWithViewPager(pager) }
        }
        pager.setCurrentItem(2, false)
        // Dots are 10 px with a 10 px gap, so the three blue dots sit 20 px apart at 30, 50 and
        // 70. The red selected dot is drawn over the third dot for page 2.
        assertEquals(listOf(BLUE to 30f, BLUE to 50f, BLUE to 70f, RED to 70f), plain.draws(100, 20).map { it.color to it.rect.left })
        pager.setCurrentItem(0, false)
        pager.beginFakeDrag()
        // A 90 px drag on the 100 px page moves the pager partway from page 0. The spring
        // indicator's smallest first value among its circles is then expected near 0.625.
        pager.fakeDragBy(-90f)
        assertEquals(0.625f, spring.draws(100, 20).filter { it.kind == "circle" }.minOf { it.n[0] }, 0.01f)
    }
}
