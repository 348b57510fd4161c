package ezy.ui.widget.welcome

import android.view.View
import android.widget.ImageView
import com.velvenia.heroescamp.R
import ezy.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeViewPagerTest {
    @Test
    fun advancesAndShowsTheButtonOnTheLastPage() {
        val activity = activity()
        val pager = WelcomeViewPager(activity).apply {
            adapter = ImagePagerAdapter(arrayOf(R.mipmap.share_1, R.mipmap.share_2, R.mipmap.share_3))
        }
        val button = View(activity)
        pager.welcomeButton = button
        activity.setContentView(pager)
        idle()
        assertNotNull((pager.getChildAt(0) as ImageView).drawable)
        pager.start()
        idle(2400)
        assertEquals(0, pager.currentItem)
        idle(200)
        assertEquals(1, pager.currentItem)
        idle(3000)
        pager.computeScroll()
        assertEquals(2 to View.VISIBLE, pager.currentItem to button.visibility)
    }
}
