/*
 * Supplies the footer view that an EndlessAdapter shows below its list, chosen by the adapter's
 * load status. One DefaultLoadMoreView is reused through convertView and restyled for each status:
 * a message at the end, a tappable retry message for status 4, and a spinner while loading. For
 * the empty status it returns a separately cached empty view instead, sized by emptyCenter.
 */
package me.dradalin.framework.ui.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import ezy.handy.extension.dp
import ezy.ui.extension.setCompoundDrawable
import ezy.ui.recycleview.adapter.endless.EndlessAdapter
import ezy.ui.recycleview.adapter.endless.LoadMorePresenter
import me.dradalin.framework.R
import me.dradalin.framework.databinding.ViewEmptyBinding

@Suppress("unused", "MemberVisibilityCanBePrivate")
class DefaultLoadMorePresenter(
    private val adapter: EndlessAdapter,
    private val emptyCenter: Boolean = true
) : LoadMorePresenter {

    /**
     * Holds the last footer built or reused by convert; empty is inflated at most once and kept
     * for later empty statuses.
     */
    var view: DefaultLoadMoreView? = null
    var empty: View? = null

    override fun convert(parent: FrameLayout, convertView: View?, status: Int): View {

        // Reuses the recycled view only when it is a DefaultLoadMoreView; any other view, or null,
        // gets a fresh one.
        view = convertView as? DefaultLoadMoreView ?: DefaultLoadMoreView(parent.context)

        when (status) {
            // no more data
            EndlessAdapter.STATUS_ENDED -> {
                view!!.vText.text = "没有更多数据了"
                view!!.vText.setCompoundDrawable(1, 0)
                // Clears any retry listener left on this reused view from an earlier error state.
                view!!.vText.setOnClickListener(null)
                view!!.vText.visibility = View.VISIBLE
                view!!.vLoading.visibility = View.GONE
            }
            // load error, tap to retry
            4 -> {
                view!!.vText.text = "似乎出了点问题，点击重新加载"
                view!!.vText.setCompoundDrawable(1, 0)
                view!!.vText.visibility = View.VISIBLE
                view!!.vLoading.visibility = View.GONE
                view!!.vText.setOnClickListener {
                    adapter.startLoadMore()
                }
            }
            // no data at all: show the empty view instead
            EndlessAdapter.STATUS_EMPTY -> {
                if (empty == null) {
                    empty = DataBindingUtil.inflate<ViewEmptyBinding>(
                        ContextCompat.getSystemService(view!!.context, LayoutInflater::class.java)!!,
                        R.layout.view_empty, null, false
                    ).root
                }
                // Height is 400dp when emptyCenter is set, otherwise it wraps the content.
                empty!!.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    if (emptyCenter) view!!.dp(400f) else ViewGroup.LayoutParams.WRAP_CONTENT
                )
                return empty!!
            }
            else -> {
                view!!.vText.setCompoundDrawable(1, 0)
                view!!.vText.visibility = View.GONE
                // The text is hidden for every other status, and the spinner shows only for
                // STATUS_LOADING.
                view!!.vLoading.visibility = if (status == EndlessAdapter.STATUS_LOADING) View.VISIBLE else View.GONE
            }
        }
        return view!!
    }

}
