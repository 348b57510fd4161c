/*
 * Overlays status views on a container's content. One global Adapter, set through init, builds
 * those views. The wrap and with functions hand out a State bound to a container. Each change of
 * State.status asks the adapter for a view, caches it under that status and keeps it as the
 * container's top child. init must run before wrap or with, because reading the lateinit adapter
 * earlier throws.
 */
package ezy.ui.widget.loading

import android.app.Activity
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout

object LoadingManager {

    private const val TAG = "ezy.loading"

    private lateinit var globalAdapter: Adapter

    const val STATUS_LOADING = 1

    const val STATUS_LOAD_SUCCESS = 2

    const val STATUS_LOAD_FAILED = 3

    const val STATUS_EMPTY = 4

    fun init(adapter: Adapter) {
        this.globalAdapter = adapter
    }

    /**
     * Puts a FrameLayout between the view and its parent. The wrapper takes the view's layout
     * params and child index, and the view fills the wrapper. The index is read before removeView
     * because removal shifts it.
     */
    fun wrap(view: View): State {
        val context = view.context
        val wrapper = FrameLayout(context)
        view.layoutParams?.let { lp ->
            wrapper.layoutParams = lp
        }
        (view.parent as? ViewGroup)?.let { parent ->
            val index = parent.indexOfChild(view)
            parent.removeView(view)
            parent.addView(wrapper, index)
        }
        wrapper.addView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        return State(globalAdapter, wrapper)
    }

    /**
     * The activity's content container is used directly, so nothing is wrapped.
     */
    fun with(activity: Activity): State {
        val view = activity.findViewById<View>(android.R.id.content)
        return State(globalAdapter, view as ViewGroup)
    }

    fun with(wrapper: FrameLayout): State {
        return State(globalAdapter, wrapper)
    }

    interface Adapter {

        fun adapt(state: State, convertView: View?, status: Int): View
    }

    class State(private val adapter: Adapter, val wrapper: ViewGroup) {

        private val views = SparseArray<View>(4)

        /**
         * Setting the same value again does nothing, so repeated show calls do not run the adapter
         * again. A value of 0 means no status has been shown yet.
         */
        var status = 0
            set(value) {
                val oldStatus = field
                if (oldStatus == value) return
                field = value
                onStatusChanged(oldStatus, field)
            }

        fun showLoading() {
            status = STATUS_LOADING
        }

        fun showLoadSuccess() {
            status = STATUS_LOAD_SUCCESS
        }

        fun showLoadFailed() {
            status = STATUS_LOAD_FAILED
        }

        fun showEmpty() {
            status = STATUS_EMPTY
        }

        private fun onStatusChanged(oldStatus: Int, newStatus: Int) {
            val oldView = views[oldStatus]
            try {
                // reuse the view cached for the new status, otherwise let the adapter recycle the old one
                val convertView = views[newStatus] ?: oldView
                val newView = adapter.adapt(this, convertView, newStatus)
                // Example: on a fresh State, showLoading finds no cached or old view, so the
                // adapter builds one and it is added. A later showEmpty passes that view as
                // convertView, gets it back still attached, and only brings it to the front.
                if (newView != oldView || wrapper.indexOfChild(newView) < 0) {
                    if (oldView != null) wrapper.removeView(oldView)
                    // Maximum elevation and a forced match-parent size make the status view cover
                    // the other children.
                    newView.elevation = Float.MAX_VALUE
                    newView.layoutParams?.let {
                        it.width = MATCH_PARENT
                        it.height = MATCH_PARENT
                    }
                    wrapper.addView(newView)
                } else {
                    val topView = wrapper.getChildAt(wrapper.childCount - 1)
                    if (topView != newView) newView.bringToFront()
                }
                views.put(newStatus, newView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
