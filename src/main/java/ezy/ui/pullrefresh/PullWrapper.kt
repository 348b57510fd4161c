/*
 * Adapts common scrollable Android views to IPull, so a pull-to-refresh container can ask whether
 * the content is at its top (header may be pulled) or its bottom (footer may be pulled), and then
 * move it. wrap picks an adapter by the view's runtime type. Most adapters read the view's scroll
 * state afresh on each call. The CoordinatorLayout adapter instead records the app bar offset
 * through a listener it registers when built. pullTo only sets translationY, so the view moves
 * back only through another pullTo with 0.
 */
package ezy.ui.pullrefresh

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.ScrollView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

internal object PullWrapper {
    fun wrap(view: View?): IPull? {
        if (view == null) return null
        // The IPull check comes first, so a custom view that implements it wins even if it is also
        // a list or a scroll view.
        if (view is IPull) return view
        if (view is AbsListView) return AbsListViewWrap(view)
        // Both scroll view types share the single-child scroll rule, and ViewGroup is the type the
        // adapter needs from them.
        if (view is ScrollView || view is NestedScrollView) return ScrollViewWrap(view as ViewGroup)
        if (view is WebView) return WebViewWrap(view)
        if (view is RecyclerView) return RecyclerViewWrap(view)
        // Any other type, such as a plain layout, gets null and cannot be pulled.
        return if (view is CoordinatorLayout) CoordinatorLayoutWrap(view) else null
    }

    private class CoordinatorLayoutWrap(internal var view: CoordinatorLayout) : IPull, AppBarLayout.OnOffsetChangedListener {

        /**
         * Stays false until the app bar first reports an offset, and then follows the most recent
         * report.
         */
        private var headerReady: Boolean = false
        /**
         * The child whose behavior is ScrollingViewBehavior; if several children have it, the last
         * one wins.
         */
        internal var sv: View? = null

        init {
            val count = view.childCount
            for (i in 0 until count) {
                val child = view.getChildAt(i)
                if (child is AppBarLayout) {
                    child.addOnOffsetChangedListener(this)
                } else {
                    // This cast assumes every non-AppBarLayout child carries
                    // CoordinatorLayout.LayoutParams.
                    val lp = child.layoutParams as CoordinatorLayout.LayoutParams
                    if (lp.behavior is AppBarLayout.ScrollingViewBehavior) {
                        sv = child
                    }
                }
            }
        }

        override fun isHeaderReady(): Boolean {
            return headerReady
        }

        internal fun setHeaderReady(headerReady: Boolean) {
            this.headerReady = headerReady
        }

        override fun isFooterReady(): Boolean {
            // Header and footer exclude each other, so no footer is reported while the bar is
            // fully expanded.
            if (isHeaderReady()) {
                return false
            }
            // With no scrolling child, the footer counts as ready whenever the bar is not fully
            // expanded.
            val sv = sv ?: return true
            return !ViewCompat.canScrollVertically(sv, 1)
        }

        override fun pullTo(isHeader: Boolean, y: Float) {
            if (isHeader) {
                // A header pull moves the whole layout; a footer pull moves only the scrolling
                // child, or the layout if there is none.
                view.translationY = y
            } else {
                (sv ?: view).translationY = y
            }
        }

        // The header is ready only while the app bar is fully expanded
        override fun onOffsetChanged(abl: AppBarLayout, verticalOffset: Int) {
            setHeaderReady(verticalOffset == 0)
        }
    }

    private class AbsListViewWrap(internal var view: AbsListView) : IPull {
        override fun isHeaderReady(): Boolean {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (view.childCount == 0) {
                    true
                } else {
                    // With paddingTop 8, a first child whose top is 8 counts as at the top, and
                    // one whose top is 3 does not.
                    view.firstVisiblePosition == 0 && view.getChildAt(0).top >= view.paddingTop
                }
            } else {
                !ViewCompat.canScrollVertically(view, -1)
            }
        }

        override fun isFooterReady(): Boolean {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                val count = view.count
                if (count == 0) {
                    true
                } else {
                    val first = view.firstVisiblePosition
                    val last = view.lastVisiblePosition
                    if (last == count - 1) {
                        // The child index is counted from the first visible position: first 10 and
                        // last 14 give child 4.
                        val child = view.getChildAt(last - first)
                        child != null && child.bottom <= view.measuredHeight - view.paddingBottom
                    } else {
                        false
                    }
                }
            } else {
                !ViewCompat.canScrollVertically(view, 1)
            }
        }

        override fun pullTo(isHeader: Boolean, y: Float) {
            view.translationY = y
        }
    }

    private class ScrollViewWrap(internal var view: ViewGroup) : IPull {

        override fun isHeaderReady(): Boolean {
            return view.scrollY <= 0
        }

        override fun isFooterReady(): Boolean {
            if (view.childCount == 0)
                return true
            // With a child 1500 high in a 600-high view, this needs scrollY ≥ 900; a child shorter
            // than the view makes the bound negative, so it is always ready.
            return view.scrollY >= view.getChildAt(0).height - view.measuredHeight
        }

        override fun pullTo(isHeader: Boolean, y: Float) {
            view.translationY = y
        }
    }

    private class WebViewWrap(internal var view: WebView) : IPull {

        override fun isFooterReady(): Boolean {
            // The content height is scaled by the zoom factor before the comparison: content 1000
            // at scale 2.0 in an 800-high view needs scrollY ≥ 1200.
            return view.scrollY >= (view.contentHeight * view.scale) - view.measuredHeight
        }

        override fun isHeaderReady(): Boolean {
            return view.scrollY <= 0
        }

        override fun pullTo(isHeader: Boolean, y: Float) {
            view.translationY = y
        }
    }

    private class RecyclerViewWrap(internal var view: RecyclerView) : IPull {

        /**
         * Cached layout manager and positions, refreshed by hasLayoutManager on every readiness
         * check.
         */
        internal var manager: RecyclerView.LayoutManager? = null
        internal var first: Int = 0
        internal var last: Int = 0

        override fun isHeaderReady(): Boolean {
            // first also counts a partly visible item, so the top of the first child is checked
            // against the padding as well.
            return if (hasLayoutManager().not()) false else manager!!.itemCount == 0 || first == 0 && view.getChildAt(0).top >= view.paddingTop
        }

        override fun isFooterReady(): Boolean {
            // last only counts fully visible items, so with 20 items the footer is ready only once
            // item 19 is wholly shown.
            return if (hasLayoutManager().not()) false else manager!!.itemCount == 0 || last == manager!!.itemCount - 1
        }

        // Refreshes the cached layout manager and visible positions; only linear and grid managers are supported
        private fun hasLayoutManager(): Boolean {
            // Picks up a layout manager that was swapped after the last check.
            if (manager == null || view.layoutManager != manager) {
                manager = view.layoutManager
            }
            if (manager is LinearLayoutManager) {
                first = (manager as LinearLayoutManager).findFirstVisibleItemPosition()
                last = (manager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            } else if (manager is GridLayoutManager) {
                first = (manager as GridLayoutManager).findFirstVisibleItemPosition()
                last = (manager as GridLayoutManager).findLastCompletelyVisibleItemPosition()
            } else {
                // Clearing the cache makes both checks report not ready for other layout managers.
                manager = null
            }
            return manager != null
        }

        override fun pullTo(isHeader: Boolean, y: Float) {
            view.translationY = y
        }
    }
}
