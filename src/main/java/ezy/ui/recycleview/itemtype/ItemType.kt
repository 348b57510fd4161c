/*
 * Builds item-type providers that inflate a layout, create the holder by reflection and pass
 * binding to a supplied binder. Instances come only from the companion's of functions. The reified
 * variant uses the plain ItemHolder class and wraps a lambda as the binder. The subtype id
 * defaults to the layout resource id.
 */
package ezy.ui.recycleview.itemtype

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import ezy.ui.recycleview.item.SubtypeId

import kotlin.jvm.JvmStatic

class ItemType<Item, Holder: ItemHolder> private constructor(
        private val holderClass: Class<Holder>,
        @LayoutRes private val layoutResId: Int,
        private val itemClass: Class<*>,
        private val subtypeId: Long = layoutResId.toLong(),
        private val binder: ItemHolderBinder<Item, Holder>
) : ItemHolderProvider<Item, Holder> {

    override fun create(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val holderView = inflater.inflate(layoutResId, parent, false)
        // holderClass needs a public constructor taking one View, or getConstructor throws.
        val ctor = holderClass.getConstructor(View::class.java)
        return ctor.newInstance(holderView)
    }

    /**
     * Items without SubtypeId match on class alone. For example, a SubtypeId item with id 7 fails
     * when this type's id is 5.
     */
    override fun classify(item: Any) = itemClass.isInstance(item) && (item !is SubtypeId || subtypeId == item.subtypeId)

    override fun bind(holder: Holder, item: Item) = binder.bind(holder, item)

    companion object {
        inline fun <reified Item> of(@LayoutRes layoutResId: Int, subtypeId: Long = layoutResId.toLong(), noinline binder: (ItemHolder, Item) -> Unit): ItemHolderProvider<Item, ItemHolder> {
            return of(ItemHolder::class.java, layoutResId, Item::class.java, subtypeId, object : ItemHolderBinder<Item, ItemHolder> {
                override fun bind(holder: ItemHolder, item: Item) = binder(holder, item)
            })
        }

        @JvmStatic
        fun <Item, Holder: ItemHolder> of(holderClass: Class<Holder>, @LayoutRes layoutResId: Int, itemClass: Class<Item>, subtypeId: Long, binder: ItemHolderBinder<Item, Holder>): ItemHolderProvider<Item, Holder> {
            return ItemType(holderClass, layoutResId, itemClass, subtypeId, binder)
        }

    }
}
