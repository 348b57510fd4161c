/*
 * Item holder that binds its view once when built and exposes the resulting data binding, which
 * may be null.
 */
package ezy.ui.recycleview.itemtype.databinding

import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import ezy.ui.recycleview.itemtype.ItemHolder

class BindingHolder(view: View) : ItemHolder(view) {
    val binding = DataBindingUtil.bind<ViewDataBinding>(view)
}
