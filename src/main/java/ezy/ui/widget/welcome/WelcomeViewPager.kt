/*
 * Auto-advances a welcome pager one page every 2500 ms once start is called, re-arming the timer
 * on each page selection, and fades in welcomeButton while scrolling onto the last page. Page
 * scrolls are forced to 500 ms by swapping ViewPager's private scroller through reflection.
 */
package ezy.ui.widget.welcome

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

class WelcomeViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private val onPageChangeListener = object : SimpleOnPageChangeListener() {

        override fun onPageSelected(position: Int) {
            if (adapter != null && position < adapter!!.count) {
                postNext()
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            if (welcomeButton != null && adapter != null) {
                if (position == adapter!!.count - 1) {
                    welcomeButton!!.visibility = View.VISIBLE
                } else if (position == adapter!!.count - 2 && positionOffset > 0.5f) {
                    welcomeButton!!.visibility = View.VISIBLE
                    welcomeButton!!.alpha = (positionOffset - 0.5f) / 0.5f
                } else {
                    welcomeButton!!.visibility = View.GONE
                }
            }
        }
    }

    init {
        setDuration(500)
        addOnPageChangeListener(onPageChangeListener)
    }

    var welcomeButton: View? = null

    fun start() {
        postNext()
    }

    private fun postNext() {
        // Dropping any pending advance first keeps at most one queued, so calls to start and page
        // selections cannot stack timers.
        removeCallbacks(runnable)
        postDelayed(runnable, 2500)
    }

    private class FixedSpeedScroller(context: Context, interpolator: Interpolator, duration: Int) :
        Scroller(context, interpolator) {

        private var mDuration = 450 // 默认滑动时间
        /**
         * The duration ViewPager asks for is ignored in favour of mDuration, which init sets from
         * the constructor after the 450 default.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        init {
            mDuration = duration
        }
    }

    private fun setDuration(duration: Int) {
        try {
            val interpolator = LinearInterpolator()
            val scroller = FixedSpeedScroller(context, interpolator, duration)
            // If the field lookup fails, the error is printed and the pager keeps its default
            // scroll speed.
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field.set(this, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val runnable = object : Runnable {
        override fun run() {
            if (adapter != null && currentItem < adapter!!.count) {
                setCurrentItem(currentItem + 1, true)
            }
        }
    }
}
