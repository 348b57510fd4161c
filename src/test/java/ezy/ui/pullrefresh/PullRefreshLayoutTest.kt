package ezy.ui.pullrefresh

import android.view.LayoutInflater
import android.view.MotionEvent.*
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.velvenia.heroescamp.R
import ezy.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PullRefreshLayoutTest {
    private val activity = activity()
    private val events = mutableListOf<String>()

    private fun pull(content: View) = PullRefreshLayout(activity).apply {
        addView(content)
        for (layout in listOf(R.layout.naive_pull_header, R.layout.naive_pull_footer)) LayoutInflater.from(activity).inflate(layout, this, true)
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
        fun drag(from: Int, vararg ys: Float) {
            val hint = layout.getChildAt(from).findViewById<TextView>(android.R.id.text1)
            ys.forEachIndexed { i, y -> layout.touch(if (i == 0) ACTION_DOWN else ACTION_MOVE, y); hints += hint.text }
            layout.touch(ACTION_UP, ys.last())
            hints += hint.text
        }
        drag(1, 100f, 110f, 400f)
        layout.failure()
        hints += (layout.getChildAt(1) as PullHeader).findViewById<TextView>(android.R.id.text1).text
        idle(2000)
        drag(2, 400f, 390f, 100f)
        assertEquals(View.VISIBLE, footer.findViewById<View>(android.R.id.progress).visibility)
        footer.onState(PullState.FINISHED)
        hints += footer.findViewById<TextView>(android.R.id.text1).text
        assertEquals(listOf("", "下拉刷新", "松开刷新", "正在刷新", "刷新失败", "", "上拉加载更多", "松开加载更多", "正在加载中...", "已经到底啦~别扯了"), hints.map { "$it" })
        assertEquals(listOf("refresh", "more2"), events)
    }

    @Test
    fun coordinatorWithoutScrollingChildIsPulled() {
        val coordinator = CoordinatorLayout(activity)
        val layout = pull(coordinator)
        layout.touch(ACTION_DOWN, 400f)
        layout.touch(ACTION_MOVE, 300f)
        assertEquals(-layout.getChildAt(2).height.toFloat(), coordinator.translationY)
        layout.touch(ACTION_UP, 300f)
        assertEquals(listOf("more2"), events)
    }
}
