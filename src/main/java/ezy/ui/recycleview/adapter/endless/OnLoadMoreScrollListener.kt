/*
 * Requests another page when a RecyclerView nears the end of its items, judging this from the
 * RecyclerView's own scroll events or from those of an enclosing NestedScrollView. attach picks
 * the event source, and both sources lead to the same position check. Callers control the state:
 * they set hasMore to allow loading and must reset isLoading after each load.
 */
package ezy.ui.recycleview.adapter.endless

import android.util.Log
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class OnLoadMoreScrollListener
@JvmOverloads constructor(
        var onLoadMoreListener: LoadMoreListener? = null
) : RecyclerView.OnScrollListener(), NestedScrollView.OnScrollChangeListener, View.OnAttachStateChangeListener {

    var visibleThreshold: Int = 3

    // While false, which is the default, no load is ever requested.
    var hasMore: Boolean = false

    // This class sets it to true when it calls onLoadMore, and nothing here clears it, so the
    // caller must reset it or no further loads fire.
    var isLoading: Boolean = false

    private var recyclerView: RecyclerView? = null

    private var nestedScrollView: NestedScrollView? = null

    fun attach(rv: RecyclerView) {
        this.recyclerView = rv
        // When the view is attached to a window, the ancestor search runs again, because the view
        // may have no parent yet when attach is called.
        rv.addOnAttachStateChangeListener(this)
        // If nested scrolling is off, events come from a NestedScrollView ancestor, if one exists.
        if (rv.isNestedScrollingEnabled) {
            rv.addOnScrollListener(this)
        }
        else {
            attachNestedScrollView()
        }
    }

    // Acts on the stored RecyclerView; the argument is not read.
    fun detach(rv: RecyclerView) {
        recyclerView?.removeOnAttachStateChangeListener(this)
        recyclerView?.removeOnScrollListener(this)
        recyclerView = null
        detachNestedScrollView()
    }

    // Listens on the nearest NestedScrollView ancestor of the RecyclerView
    private fun attachNestedScrollView() {
        var parent = recyclerView?.parent
        // Stops at the first NestedScrollView, or when the parent is no longer a View, as at the
        // root.
        while (parent is View) {
            if (parent is NestedScrollView) {
                parent.setOnScrollChangeListener(this)
                this.nestedScrollView = parent
                break
            }
            parent = parent.getParent()
        }
    }

    private fun detachNestedScrollView() {
        // The cast selects the NestedScrollView listener overload for null.
        nestedScrollView?.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        nestedScrollView = null
    }

    override fun onViewAttachedToWindow(v: View) {
        attachNestedScrollView()
    }

    override fun onViewDetachedFromWindow(v: View) {
        detachNestedScrollView()
    }

    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        super.onScrollStateChanged(rv, newState)
        // Checks run only once the finger lifts or scrolling stops.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            return
        }

        scroll(rv)
    }

    private fun scroll(rv: RecyclerView) {
        if (rv.layoutManager is LinearLayoutManager) {
            val layoutManager = rv.layoutManager as LinearLayoutManager
            val count = rv.childCount
            val total = layoutManager.itemCount
            val last = layoutManager.findLastVisibleItemPosition()
            scroll(count, total, last)
        } else if (rv.layoutManager is GridLayoutManager) {
            val layoutManager = rv.layoutManager as GridLayoutManager
            val count = rv.childCount
            val total = layoutManager.itemCount
            val last = layoutManager.findLastVisibleItemPosition()
            scroll(count, total, last)
        }
    }

    private fun scroll(count: Int, total: Int, last: Int) {
        Log.e("ezy", "===> isLoading = $isLoading, hasMore = $hasMore, count = $count, total = $total, last = $last")
        // With total 20 and visibleThreshold 3, this fires only when last is 18 or 19; count > 0
        // skips an empty list.
        if (!isLoading && hasMore && count > 0 && last > total - visibleThreshold) {
            onLoadMoreListener?.let {
                // Set before the call, so later scroll events don't request the same load again.
                isLoading = true
                it.onLoadMore()
            }
        }
    }

    override fun onScrollChange(scroll: NestedScrollView , nowX: Int , nowY: Int, oldX: Int, oldY: Int) {
        // diff is the last child's bottom minus the bottom of the visible area; it is 0 at the
        // end.
        val v: View = scroll.getChildAt(scroll.childCount - 1)
        val diff = (v.bottom - (scroll.height + scroll.getScrollY()))

        // Reached the bottom while scrolling down
        if (diff == 0 && nowY > oldY) {
            recyclerView?.let { scroll(it) }
        }
    }
}
