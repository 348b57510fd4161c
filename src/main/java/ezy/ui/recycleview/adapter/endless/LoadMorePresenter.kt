package ezy.ui.recycleview.adapter.endless

import android.view.View
import android.widget.FrameLayout

/**
 * Builds the footer view of an [EndlessAdapter] for a status (see EndlessAdapter.STATUS_*).
 */
interface LoadMorePresenter {
    /**
     * @param parent the footer container
     * @param convertView the view returned last time, to reuse, or null
     */
    fun convert(parent: FrameLayout, convertView: View?, status: Int): View
}
