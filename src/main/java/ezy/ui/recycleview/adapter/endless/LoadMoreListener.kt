package ezy.ui.recycleview.adapter.endless

interface LoadMoreListener {
    /** Called when the next page should be loaded. */
    fun onLoadMore()
}
