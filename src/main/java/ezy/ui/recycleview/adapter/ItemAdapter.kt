package ezy.ui.recycleview.adapter

import androidx.recyclerview.widget.RecyclerView
import ezy.ui.recycleview.itemtype.ItemHolder

/**
 * An adapter over a mutable list of [items]; change them, then notify.
 */
abstract class ItemAdapter<T, H : ItemHolder> : RecyclerView.Adapter<H>() {

    val items: MutableList<T> = ArrayList()

    override fun getItemCount(): Int = items.size
}
