/*
 * Replaces an ItemAdapter's items with a new list. A change in size triggers a full refresh. Equal
 * sizes dispatch DiffUtil updates, using compare for identity and equals for contents.
 */
package me.dradalin.framework.util

import androidx.recyclerview.widget.DiffUtil
import ezy.ui.recycleview.adapter.ItemAdapter

fun <T> ItemAdapter<T, *>.update(new: List<T>, compare: (T, T) -> Boolean) {

    if (items.size != new.size) {
        items.clear()
        items.addAll(new)
        notifyDataSetChanged()
    } else {
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {

            override fun getOldListSize(): Int {
                return items.size
            }

            override fun getNewListSize(): Int {
                return new.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return compare.invoke(items[oldItemPosition], new[newItemPosition])
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return items[oldItemPosition] == new[newItemPosition]
            }
        }).dispatchUpdatesTo(this)


        // The items are swapped only after dispatching, so the adapter still holds the old list
        // while the updates are being dispatched.
        items.clear()
        items.addAll(new)

    }
}
