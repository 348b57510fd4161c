package ezy.ui.recycleview.itemtype

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * The holder of View for item. You may define subtype for yourself [RecyclerView.ViewHolder]
 */
open class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
