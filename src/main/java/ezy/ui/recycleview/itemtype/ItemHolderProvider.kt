package ezy.ui.recycleview.itemtype

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * A provider for [Item] with special [Holder] extend from [ItemHolder]
 */
interface ItemHolderProvider<in Item, out Holder: ItemHolder> {

    /**
     * Check if the given [item] is matching with this item type provider.
     */
    fun classify(item: Any): Boolean

    /**
     * Create new instance of holder in suitable item type.
     */
    fun create(inflater: LayoutInflater, parent: ViewGroup): Holder

    /**
     * Bind the given [item] to the [holder].
     */
    fun bind(holder: @UnsafeVariance Holder, item: Item)
}
