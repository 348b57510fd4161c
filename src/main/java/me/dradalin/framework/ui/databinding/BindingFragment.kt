/*
 * Fragment base that inflates contentLayoutId through data binding in onCreateView and returns the
 * binding root for the fragment to host.
 */
package me.dradalin.framework.ui.databinding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import me.dradalin.framework.ui.ArchFragment

abstract class BindingFragment<T : ViewDataBinding>(@LayoutRes contentLayoutId: Int) : ArchFragment(contentLayoutId) {

    protected lateinit var binding: T
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A zero id means no layout: null is returned and binding is never assigned, so reading it
        // throws UninitializedPropertyAccessException; attach is false because the fragment adds
        // the view itself.
        return if (contentLayoutId != 0) {
            binding = DataBindingUtil.inflate(inflater, contentLayoutId, container, false)
            binding.root
        } else null
    }

}
