package ezy.ui.widget.loading

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.velvenia.heroescamp.R
import ezy.activity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingManagerTest {
    @Test
    fun wrapShowsEachStatusOverTheView() {
        val activity = activity()
        LoadingManager.init(DefaultStatusAdapter().apply { imageLoading = R.mipmap.loading_loading })
        val content = View(activity)
        val parent = LinearLayout(activity).apply { addView(View(activity)); addView(content, 10, 20) }
        val state = LoadingManager.wrap(content)
        val wrapper = parent.getChildAt(1) as ViewGroup
        assertEquals(listOf(wrapper, content, 20), listOf(state.wrapper, wrapper.getChildAt(0), wrapper.layoutParams.height))
        val seen = listOf(state::showLoading, state::showLoadFailed, state::showEmpty, state::showLoadSuccess).map {
            it()
            (wrapper.getChildAt(1) as DefaultStatusView).run { "${vText.text}|${vImage.drawable != null}|$visibility" }
        }
        assertEquals(listOf("加载中...|true|0", "加载失败|false|0", "暂无数据|false|0", "|false|8"), seen)
        LoadingManager.with(activity).showEmpty()
        val page = activity.findViewById<ViewGroup>(android.R.id.content)
        assertTrue(page.getChildAt(page.childCount - 1) is DefaultStatusView)
    }
}
