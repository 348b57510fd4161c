package ezy.ui.widget.indicator

import android.graphics.*
import android.graphics.Color.BLUE
import android.graphics.Color.RED
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import ezy.*
import ezy.ui.widget.welcome.ImagePagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CircleIndicatorTest {
    @Test
    fun indicatorFollowsThePagerPlainAndSpring() {
        val activity = activity()
        val pager = ViewPager(activity).apply { adapter = ImagePagerAdapter(arrayOf(R.mipmap.share_1, R.mipmap.share_2, R.mipmap.share_3)) }
        val (plain, spring) = listOf("circle", "spring").map {
            CircleIndicator(activity, attrs(R.attr.indicatorSize to "10px", R.attr.indicatorGap to "10px", R.attr.indicatorCircleType to it,
                R.attr.indicatorColorNormal to "#FF0000FF", R.attr.indicatorColorSelected to "#FFFF0000"))
        }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(pager, 100, 100)
            addView(plain, 100, 20)
            addView(spring, 100, 20)
        })
        idle()
        plain.setupWithViewPager(pager)
        spring.setupWithViewPager(pager)
        val canvas = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)
        val dots = { plain.draw(Canvas(canvas)); listOf(30, 50, 70, 90).map { canvas.getPixel(it, 10) } }
        assertEquals(listOf(RED, BLUE, BLUE, 0), dots())
        pager.setCurrentItem(2, false)
        assertEquals(listOf(BLUE, BLUE, RED, 0), dots())
        pager.setCurrentItem(0, false)
        pager.beginFakeDrag()
        pager.fakeDragBy(-90f)
        val radii = mutableListOf<Float>()
        spring.draw(object : Canvas(canvas) {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
                radii += radius
            }
        })
        assertEquals(0.625f, radii.minOrNull()!!, 0.01f)
    }
}
