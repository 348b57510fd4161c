package ezy.ui.recycleview.itemtype

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ezy.ui.recycleview.item.SubtypeId

/**
 * The View item type used for static view only. For dynamic item view, let choose different [ItemHolderProvider].
 */
abstract class ViewItemType<Item>(private val itemClass: Class<Item>, private val subtypeId: Long = 0) : ItemHolderProvider<Item, ItemHolder> {

    /**
     * Final, so every holder is a plain ItemHolder wrapping the view from createView.
     */
    override final fun create(inflater: LayoutInflater, parent: ViewGroup) = ItemHolder(createView(inflater, parent))

    abstract fun createView(inflater: LayoutInflater, parent: ViewGroup): View

    /**
     * subtypeId defaults to 0, so SubtypeId items match only when theirs is 0.
     */
    override fun classify(item: Any) = itemClass.isInstance(item) && (item !is SubtypeId || subtypeId == item.subtypeId)

}
