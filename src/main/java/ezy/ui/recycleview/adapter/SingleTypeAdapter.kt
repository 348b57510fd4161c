/*
 * Builds and binds every row through one ItemHolderProvider, reading items by position.
 */
package ezy.ui.recycleview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import ezy.ui.recycleview.itemtype.ItemHolder
import ezy.ui.recycleview.itemtype.ItemHolderProvider

/**
 * An adapter whose items all use one item type.
 */
open class SingleTypeAdapter<T, H : ItemHolder>(private val type: ItemHolderProvider<T, H>) : ItemAdapter<T, H>() {

    /**
     * viewType is ignored, because each holder comes from the same provider.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        return type.create(LayoutInflater.from(parent.context), parent)
    }

    /**
     * position indexes items directly, so items must not change without notifying the adapter, or
     * the index can fall out of range.
     */
    override fun onBindViewHolder(holder: H, position: Int) {
        type.bind(holder, items[position])
    }
}
