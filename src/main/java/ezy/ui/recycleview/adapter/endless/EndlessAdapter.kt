package ezy.ui.recycleview.adapter.endless

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import ezy.ui.recycleview.adapter.ItemAdapter
import ezy.ui.recycleview.itemtype.ItemHolder
import ezy.ui.recycleview.itemtype.ItemHolderProvider

/**
 * An adapter over items of several types (the first type that classifies an item is used), with a footer
 * that [loadMorePresenter] draws for the current [status]. When the footer comes into view while more pages
 * remain ([setHasMore]), [loadMoreListener] is asked for the next page.
 */
class EndlessAdapter(vararg types: ItemHolderProvider<*, *>) : ItemAdapter<Any, ItemHolder>() {

    private val types = types.toList()

    /** Draws the footer; without one there is no footer. */
    var loadMorePresenter: LoadMorePresenter? = null

    var loadMoreListener: LoadMoreListener? = null

    /** One of the STATUS_* values, handed to [loadMorePresenter]. */
    var status = STATUS_IDLE
        private set

    private var hasMore = false

    /** More pages remain: the next one is asked for when the footer shows. */
    fun setHasMore() {
        hasMore = true
        status = STATUS_IDLE
    }

    /** No more pages. */
    fun showEnded() {
        hasMore = false
        status = STATUS_ENDED
    }

    /** Nothing at all to show. */
    fun showEmpty() {
        hasMore = false
        status = STATUS_EMPTY
    }

    /** Asks for the next page now (e.g. to retry). */
    fun startLoadMore() {
        hasMore = true
        status = STATUS_LOADING
        if (loadMorePresenter != null) notifyItemChanged(items.size)
        loadMoreListener?.onLoadMore()
    }

    override fun getItemCount(): Int = items.size + if (loadMorePresenter != null) 1 else 0

    override fun getItemViewType(position: Int): Int {
        if (position == items.size) return TYPE_FOOTER
        val item = items[position]
        val index = types.indexOfFirst { it.classify(item) }
        require(index >= 0) { "No item type for $item" }
        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        if (viewType == TYPE_FOOTER) {
            return ItemHolder(FrameLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            })
        }
        return types[viewType].create(LayoutInflater.from(parent.context), parent)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        if (position < items.size) {
            (types[holder.itemViewType] as ItemHolderProvider<Any, ItemHolder>).bind(holder, items[position])
            return
        }
        if (hasMore && status == STATUS_IDLE) {
            status = STATUS_LOADING
            // not while RecyclerView is laying out
            holder.itemView.post { loadMoreListener?.onLoadMore() }
        }
        val footer = holder.itemView as FrameLayout
        val old = footer.getChildAt(0)
        val view = loadMorePresenter!!.convert(footer, old, status)
        if (view !== old) {
            footer.removeAllViews()
            (view.parent as? ViewGroup)?.removeView(view)
            footer.addView(view)
        }
    }

    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_LOADING = 1
        const val STATUS_ENDED = 2
        const val STATUS_EMPTY = 3

        private const val TYPE_FOOTER = Int.MIN_VALUE
    }
}
