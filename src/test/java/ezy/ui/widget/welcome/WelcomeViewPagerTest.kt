/*
 * Starts auto-advance on a three-page WelcomeViewPager and checks two moments. After 2.4 s it is
 * still on page 0. After a further 3.2 s it has reached the last page and shown the welcome
 * button. computeScroll settles any pending scroll so that currentItem reads its final value.
 */
package ezy.ui.widget.welcome

import android.view.View
import android.widget.ImageView
import com.velvenia.heroescamp.R
import ezy.*
import org.junit.Test

class WelcomeViewPagerTest : EzyTest() {
    @Test
    fun advancesAndShowsTheButtonOnTheLastPage() {
        val button = View(activity)
        val pager = WelcomeViewPager(activity).apply { adapter = ImagePagerAdapter(Array(3) { R.mipmap.share_1 }); welcomeButton = button }
        activity.setContentView(pager)
        idle()
        assertNotNull((pager.getChildAt(0) as ImageView).drawable)
        pager.start()
        idle(2400)
        assertEquals(0, pager.currentItem)
        idle(3200)
        pager.computeScroll()
        assertEquals(2 to View.VISIBLE, pager.currentItem to button.visibility)
    }
}
