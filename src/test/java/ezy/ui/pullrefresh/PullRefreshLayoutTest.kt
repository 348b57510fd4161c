/*
 * Checks PullRefreshLayout. The content is child 0, and the inflated header and footer are
 * children 1 and 2. Dragging down past the threshold and releasing starts a refresh, and failure()
 * shows the failed hint. After 2 s a drag up loads more. The hint text of the header or footer is
 * collected after each touch, so the whole state sequence is checked at once. With a
 * CoordinatorLayout as content, which has no scrolling child, an upward drag moves the content and
 * load-more fires.
 */
package ezy.ui.pullrefresh

import android.view.*
import android.view.MotionEvent.*
import android.widget.*
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.velvenia.heroescamp.R
import ezy.*
import org.junit.Test

class PullRefreshLayoutTest : EzyTest() {
    private val events = mutableListOf<String>()

    /**
     * Adds the content first, then the header and footer. Enables load-more with more data
     * available, records listener calls in events, and attaches and lays out the layout.
     */
    private fun pull(content: View) = PullRefreshLayout(activity).apply {
        addView(content)
        listOf(R.layout.naive_pull_header, R.layout.naive_pull_footer).forEach { LayoutInflater.from(activity).inflate(it, this, true) }
        setIsLoadMoreEnabled(true)
        setHasMoreData(true)
        setOnRefreshListener(object : PullRefreshLayout.OnRefreshListener {
            override fun onRefresh() { events += "refresh" }
            override fun onLoadMore(index: Int) { events += "more$index" }
        })
        activity.setContentView(this)
        idle()
    }

    @Test
    fun pullDownRefreshesPullUpLoadsMore() {
        val layout = pull(ScrollView(activity))
        val footer = layout.getChildAt(2) as PullFooter
        val hints = mutableListOf<CharSequence>()
        fun hint(i: Int) { hints += layout.getChildAt(i).findViewById<TextView>(android.R.id.text1).text }
        fun drag(from: Int, vararg ys: Float) {
            // The first y is a down event and the rest are moves; the hint is read after each
            // event and once more after the up.
            ys.forEachIndexed { i, y -> layout.touch(if (i == 0) ACTION_DOWN else ACTION_MOVE, y); hint(from) }
            layout.touch(ACTION_UP, ys.last())
            hint(from)
        }
        drag(1, 100f, 110f, 400f)
        layout.failure()
        hint(1)
        // Advances 2 s so the next drag starts only after the layout's delayed work following the
        // failure.
        idle(2000)
        drag(2, 400f, 390f, 100f)
        assertEquals(View.VISIBLE, footer.findViewById<View>(android.R.id.progress).visibility)
        footer.onState(PullState.FINISHED)
        hint(2)
        // Five header hints from the first drag and the failure, then five footer hints from the
        // second drag and FINISHED. Each group starts with an empty hint, read after the down
        // event.
        assertEquals(listOf("", "下拉刷新", "松开刷新", "正在刷新", "刷新失败", "", "上拉加载更多", "松开加载更多", "正在加载中...", "已经到底啦~别扯了"), hints.map { "$it" })
        // Refresh runs once, then load-more runs with index 2.
        assertEquals(listOf("refresh", "more2"), events)
    }

    @Test
    fun coordinatorWithoutScrollingChildIsPulled() {
        val layout = pull(CoordinatorLayout(activity))
        layout.touch(ACTION_DOWN, 400f)
        layout.touch(ACTION_MOVE, 300f)
        // A 100 px upward move shifts the content up by exactly the footer's height.
        assertEquals(-layout.getChildAt(2).height.toFloat(), layout.getChildAt(0).translationY)
        layout.touch(ACTION_UP, 300f)
        // Releasing there loads more with index 2, and refresh is not called.
        assertEquals(listOf("more2"), events)
    }
}
