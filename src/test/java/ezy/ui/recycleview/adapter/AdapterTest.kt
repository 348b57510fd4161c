/*
 * Exercises the recycler adapters by mounting each one on a RecyclerView in the test activity and
 * reading back the child views it binds. `list` has to run before any assertion: it attaches the
 * adapter, sets the content view and idles so that children exist. `text` reads a row the same way
 * whether it is a bare TextView or one wrapped in a FrameLayout. `loads` counts calls on the
 * shared listener, and both the footer test and the scroll test read it.
 */
package ezy.ui.recycleview.adapter

import android.view.*
import android.widget.*
import androidx.recyclerview.widget.*
import com.velvenia.heroescamp.R
import ezy.*
import ezy.ui.recycleview.adapter.endless.*
import ezy.ui.recycleview.item.SubtypeId
import ezy.ui.recycleview.itemtype.*
import ezy.ui.recycleview.itemtype.databinding.BindingType
import me.dradalin.framework.BR
import me.dradalin.framework.databinding.ItemLogBinding
import org.junit.Test

class AdapterTest : EzyTest() {
    class Row(override val subtypeId: Long, val name: String) : SubtypeId

    private var loads = 0
    private val listener = object : LoadMoreListener {
        override fun onLoadMore() { loads++ }
    }

    private fun texts() = ItemType.of<String>(R.layout.naive_dialog_actionsheet_item) { h, s -> (h.itemView as TextView).text = s }

    private fun list(a: RecyclerView.Adapter<*>) = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        // With no animator, notify calls rebind at once, so a child read right after the idle
        // already shows the new text.
        itemAnimator = null
        adapter = a
        activity.setContentView(this)
        idle(100)
    }

    /**
     * Falls back to the child itself when it is not a FrameLayout, so a plain row and a wrapped
     * footer are read alike.
     */
    private fun RecyclerView.text(i: Int) = ((getChildAt(i) as? FrameLayout)?.getChildAt(0) ?: getChildAt(i)).let { (it as TextView).text.toString() }

    @Test
    fun singleTypeAdapterBindsThroughBindingType() {
        val rv = list(SingleTypeAdapter(BindingType.of<String, ItemLogBinding>(R.layout.item_log, BR.item) { root.contentDescription = it })
            .apply { items += listOf("a", "b") })
        assertEquals(listOf("a", "b"), (0..1).map { rv.getChildAt(it).contentDescription })
    }

    @Test
    fun itemTypesClassifyBySubtypeIdAndClass() {
        fun row(id: Long) = ItemType.of<Row>(R.layout.naive_dialog_actionsheet_item, id) { h, r -> (h.itemView as TextView).text = "$id:${r.name}" }
        val plain = object : ViewItemType<String>(String::class.java) {
            override fun createView(inflater: LayoutInflater, parent: ViewGroup): View = TextView(parent.context)
            override fun bind(holder: ItemHolder, item: String) { (holder.itemView as TextView).text = item }
        }
        // Each Row is routed by its subtypeId, so Row(2) goes to row(2) and Row(1) goes to row(1),
        // while the String goes to plain by its class; that gives "2:x", "s", "1:y" in item order.
        val rv = list(EndlessAdapter(row(1), row(2), plain).apply { items.addAll(listOf(Row(2, "x"), "s", Row(1, "y"))) })
        assertEquals(listOf("2:x", "s", "1:y"), (0..2).map { rv.text(it) })
    }

    @Test
    fun endlessFooterLoadsMoreAndShowsStatus() {
        val adapter = EndlessAdapter(texts()).apply {
            loadMorePresenter = object : LoadMorePresenter {
                override fun convert(parent: FrameLayout, convertView: View?, status: Int) =
                    (convertView as? TextView ?: TextView(parent.context)).apply { text = "s$status" }
            }
            loadMoreListener = listener
            items.addAll(listOf("a", "b"))
            setHasMore()
        }
        val rv = list(adapter)
        val seen = mutableListOf(loads to rv.text(2))
        // Applies a change, lets the list settle, then records the load count together with the
        // text of the last visible child, which is the footer.
        fun step(change: EndlessAdapter.() -> Unit) { adapter.change(); idle(100); seen += loads to rv.text(rv.childCount - 1) }
        step { showEnded(); notifyItemChanged(2) }
        step { startLoadMore() }
        step { items.clear(); showEmpty(); notifyDataSetChanged() }
        // The footer at position 2 has already fired one load and shows status 1. showEnded gives
        // status 2 without a load. startLoadMore fires a second load and shows status 1. Clearing
        // the items and calling showEmpty shows status 3.
        assertEquals(listOf(1 to "s1", 1 to "s2", 2 to "s1", 2 to "s3"), seen)
    }

    @Test
    fun scrollListenerLoadsMoreNearTheEndOnce() {
        val rv = list(SingleTypeAdapter(texts()).apply { items += (0 until 30).map { "$it" } })
        OnLoadMoreScrollListener(listener).apply { hasMore = true }.attach(rv)
        // A 200 px scroll stays far from the end of 30 rows, so there are 0 loads. A 5000 px
        // scroll reaches the end, so there is 1 load. Scrolling back 100 px does not fire again,
        // so the count stays at 1.
        assertEquals(listOf(0, 1, 1), listOf(200, 5000, -100).map { rv.smoothScrollBy(0, it); idle(3000); loads })
    }
}
