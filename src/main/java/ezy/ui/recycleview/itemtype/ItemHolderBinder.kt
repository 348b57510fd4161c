/*
 * Callback that fills an item holder's views from one item.
 */
package ezy.ui.recycleview.itemtype

interface ItemHolderBinder<in Item, in Holder: ItemHolder> {
    fun bind(holder: Holder, item: Item)
}
