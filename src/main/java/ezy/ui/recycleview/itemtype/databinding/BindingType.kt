/*
 * Factory functions producing ItemType providers whose holder is BindingHolder. They differ in how
 * an item reaches the binding: set as one variable, passed to a custom callback, set as a variable
 * and then refined through a typed binding lambda, or bound by a caller-supplied binder for an
 * explicit item class. Every variant delegates holder creation and classification to ItemType.of.
 */
package ezy.ui.recycleview.itemtype.databinding

import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding

import ezy.ui.recycleview.itemtype.ItemHolderBinder
import ezy.ui.recycleview.itemtype.ItemHolderProvider
import ezy.ui.recycleview.itemtype.ItemType

/**
 * The data binding item type used for binding View with data item.
 */
object BindingType {

    inline fun <reified Item> of(@LayoutRes layoutResId: Int, subtypeId: Long = layoutResId.toLong(), variableId: Int = 0)
            : ItemHolderProvider<Item, BindingHolder> {
        return ItemType.of(BindingHolder::class.java, layoutResId, Item::class.java, subtypeId, object : ItemHolderBinder<Item, BindingHolder> {
            override fun bind(holder: BindingHolder, item: Item) {
                val binding = holder.binding
                // A null binding leaves the holder untouched. executePendingBindings applies the
                // change immediately instead of on the next frame, so a recycled view shows its
                // new item at once.
                if (binding != null) {
                    binding.setVariable(variableId, item)
                    binding.executePendingBindings()
                }
            }
        })
    }

    inline fun <reified Item> of(@LayoutRes layoutResId: Int, subtypeId: Long = layoutResId.toLong(), noinline binder: (BindingHolder, Item) -> Unit)
            : ItemHolderProvider<Item, BindingHolder> {
        return ItemType.of(BindingHolder::class.java, layoutResId, Item::class.java, subtypeId, object : ItemHolderBinder<Item, BindingHolder> {
            override fun bind(holder: BindingHolder, item: Item) {
                binder(holder, item)
            }
        })
    }

    /**
     * Sets the item as [variableId], runs [binder] on the layout's binding, then executes the pending bindings.
     */
    inline fun <reified Item, Binding : ViewDataBinding> of(@LayoutRes layoutResId: Int, variableId: Int, subtypeId: Long = layoutResId.toLong(), noinline binder: Binding.(Item) -> Unit)
            : ItemHolderProvider<Item, BindingHolder> {
        return ItemType.of(BindingHolder::class.java, layoutResId, Item::class.java, subtypeId, object : ItemHolderBinder<Item, BindingHolder> {
            override fun bind(holder: BindingHolder, item: Item) {
                @Suppress("UNCHECKED_CAST")
                val binding = (holder.binding ?: return) as Binding
                binding.setVariable(variableId, item)
                // The binder runs after the variable is set, so it sees the new item's values, and
                // before the flush, so its changes are applied together with them.
                binding.binder(item)
                binding.executePendingBindings()
            }
        })
    }

    /**
     * Non-reified form for callers that pass the item class explicitly.
     */
    fun <Item> of(itemClass: Class<Item>, @LayoutRes layoutResId: Int, subtypeId: Long = layoutResId.toLong(), binder: ItemHolderBinder<Item, BindingHolder>)
            : ItemHolderProvider<Item, BindingHolder> {
        return ItemType.of(BindingHolder::class.java, layoutResId, itemClass, subtypeId, binder)
    }

}
