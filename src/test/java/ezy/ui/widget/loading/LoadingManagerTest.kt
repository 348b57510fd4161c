/*
 * Checks that wrapping a view swaps it for a container at the same index and height, and that each
 * status call shows the matching DefaultStatusView state over the content. init must run first,
 * because the adapter passed to it supplies the loading image.
 */
package ezy.ui.widget.loading

import android.view.*
import android.widget.LinearLayout
import com.velvenia.heroescamp.R
import ezy.EzyTest
import org.junit.Test

class LoadingManagerTest : EzyTest() {
    @Test
    fun wrapShowsEachStatusOverTheView() {
        LoadingManager.init(DefaultStatusAdapter().apply { imageLoading = R.mipmap.loading_loading })
        val content = View(activity)
        val parent = LinearLayout(activity).apply { addView(View(activity)); addView(content, 10, 20) }
        val state = LoadingManager.wrap(content)
        val wrapper = parent.getChildAt(1) as ViewGroup
        // The wrapper takes index 1 in the parent, holds the original view as its first child and
        // keeps its 20 px height.
        assertEquals(content to 20, wrapper.getChildAt(0) to wrapper.layoutParams.height)
        val seen = listOf(state::showLoading, state::showLoadFailed, state::showEmpty, state::showLoadSuccess).map {
            it()
            (wrapper.getChildAt(1) as DefaultStatusView).run { "${vText.text}|${vImage.drawable != null}|$visibility" }
        }
        // Only the loading state shows an image. Visibility 0 is VISIBLE and 8 is GONE, so the
        // success state hides the status view and leaves its text empty.
        assertEquals(listOf("加载中...|true|0", "加载失败|false|0", "暂无数据|false|0", "|false|8"), seen)
        // with(activity) adds the status view as the last child of the activity's content frame.
        LoadingManager.with(activity).showEmpty()
        assertTrue(activity.findViewById<ViewGroup>(android.R.id.content).run { getChildAt(childCount - 1) } is DefaultStatusView)
    }
}
