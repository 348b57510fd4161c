/*
 * Checks the refresh header and the load-more footers in Robolectric. The header test drives a
 * SmartRefreshLayout through a failed refresh and records each state text. The footer tests feed
 * an EndlessAdapter pages through the setDataPage extension variants and read the footer row below
 * the last item. A shared loadMoreListener counts how often the adapter asks for more.
 */
package me.dradalin.framework.ui.widget

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvenia.heroescamp.idleUntil
import ezy.ui.recycleview.adapter.endless.EndlessAdapter
import ezy.ui.recycleview.adapter.endless.LoadMoreListener
import ezy.ui.recycleview.itemtype.ItemHolder
import ezy.ui.recycleview.itemtype.ItemHolderProvider
import me.dradalin.framework.data.DataPage
import me.dradalin.framework.data.InviteFriendDataPage
import me.dradalin.framework.data.PpxBalanceLog
import me.dradalin.framework.data.XbMyWordBookInfo
import me.dradalin.framework.extenstion.setDataPage
import me.dradalin.framework.extenstion.setDataPage1
import me.dradalin.framework.extenstion.setDataPage2
import me.dradalin.framework.extenstion.setDataPageInvite
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Accepts every item and binds nothing, so the adapter can hold pages of any item type.
     */
    private val anyItem = object : ItemHolderProvider<Any, ItemHolder> {
        override fun classify(item: Any) = true
        override fun create(inflater: LayoutInflater, parent: ViewGroup) = ItemHolder(View(parent.context))
        override fun bind(holder: ItemHolder, item: Any) = Unit
    }
    private var loads = 0
    /**
     * loads counts each time the adapter asks for more, whether from a loading footer being shown
     * or from a retry tap.
     */
    private val adapter = EndlessAdapter(anyItem).apply {
        loadMoreListener = object : LoadMoreListener {
            override fun onLoadMore() { loads++ }
        }
    }

    @Test
    fun customHeaderIsTheDefaultHeaderAndShowsEachState() {
        // SmartRefreshLayout needs a content child before it can refresh.
        val layout = SmartRefreshLayout(activity).apply { addView(View(activity)) }
        activity.setContentView(layout)
        looper.idle()
        // No header is set here, yet the layout's header is a CustomHeader.
        val header = layout.refreshHeader as CustomHeader
        val texts = mutableListOf<String>()
        (header.getChildAt(2) as TextView).doAfterTextChanged { if (texts.lastOrNull() != "$it") texts += "$it" }
        layout.autoRefresh()
        looper.idleFor(Duration.ofSeconds(2))
        layout.finishRefresh(false)
        looper.idleFor(Duration.ofSeconds(2))
        // Auto-refresh goes from pull to release to refreshing. The failed finish shows the
        // failure text, then the header resets to the pull text.
        assertEquals(listOf("下拉开始刷新", "释放立即刷新", "正在刷新", "刷新失败", "下拉开始刷新"), texts)
        // The second child's image ends up as a GIF drawable, and it loads asynchronously.
        idleUntil { (header.getChildAt(1) as ImageView).drawable is GifDrawable }

        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, "#ff123456").build()
        // A textColor attribute overrides the text color. Without one, the header uses 0xff999999.
        assertEquals(0xff123456.toInt(), (CustomHeader(activity, attrs).getChildAt(2) as TextView).currentTextColor)
        assertEquals(0xff999999.toInt(), (header.getChildAt(2) as TextView).currentTextColor)
    }

    @Test
    fun endlessAdapterPagesShowLoadingEndedAndEmptyFooters() {
        adapter.loadMorePresenter = DefaultLoadMorePresenter(adapter)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = adapter
        activity.setContentView(list)
        // The footer sits one position past the last item. Its first child is the view the
        // presenter supplies.
        fun footer(): View {
            looper.idleFor(Duration.ofMillis(100))
            return (list.findViewHolderForAdapterPosition(adapter.items.size)!!.itemView as ViewGroup).getChildAt(0)
        }
        // Reports the loading view's visibility, plus the text only while the text view is
        // visible.
        fun shown() = (footer() as DefaultLoadMoreView).let {
            listOf(it.vLoading.visibility, if (it.vText.visibility == View.VISIBLE) "${it.vText.text}" else null)
        }
        val loading = listOf(View.VISIBLE, null)
        val ended = listOf(View.GONE, "没有更多数据了")

        // As the assertions trace it, true replaces the items and false appends. a,b with hasMore
        // shows the loading footer, and showing it asks for more once.
        adapter.setDataPage(DataPage(hasMore = true, items = listOf("a", "b")), true)
        assertEquals(loading, shown())
        assertEquals(1, loads)
        adapter.setDataPage(DataPage(hasMore = false, items = listOf("c")), false)
        assertEquals(ended, shown())
        assertEquals(listOf("a", "b", "c"), adapter.items)

        // An empty page shows the empty footer, which is a plain TextView rather than a
        // DefaultLoadMoreView.
        adapter.setDataPage1(PpxBalanceLog(null, "", false, emptyList()), true)
        assertEquals("暂无数据", (footer() as TextView).text.toString())
        adapter.setDataPageInvite(InviteFriendDataPage(hasMore = false, items = listOf("d")), true)
        assertEquals(ended, shown())
        // Appending the word-book page to d makes 2 items. Its hasMore shows the loading footer
        // again, which brings loads to 2.
        adapter.setDataPage2(XbMyWordBookInfo(0, "", "", true, listOf(XbMyWordBookInfo.WordItem("A", true, emptyList()))), false)
        assertEquals(loading, shown())
        assertEquals(listOf(2, 2), listOf(adapter.items.size, loads))
    }

    @Test
    fun errorFooterRetriesOnTap() {
        // Status 4 produces the error footer. Tapping its text switches the adapter to loading and
        // requests more once.
        val view = DefaultLoadMorePresenter(adapter).convert(FrameLayout(activity), null, 4) as DefaultLoadMoreView
        assertEquals("似乎出了点问题，点击重新加载", view.vText.text.toString())
        view.vText.performClick()
        assertEquals(EndlessAdapter.STATUS_LOADING, adapter.status)
        assertEquals(1, loads)
    }
}
