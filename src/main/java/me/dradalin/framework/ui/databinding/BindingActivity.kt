/*
 * Activity base that reroutes layout inflation through data binding, so binding is set during
 * ArchActivity's onCreate before onSetupUI runs.
 */
package me.dradalin.framework.ui.databinding

import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import me.dradalin.framework.ui.ArchActivity

abstract class BindingActivity<T : ViewDataBinding>(@LayoutRes contentLayoutId: Int) : ArchActivity(contentLayoutId) {

    protected lateinit var binding: T
        private set

    override fun setContentView(layoutResID: Int) {
        binding = DataBindingUtil.inflate(layoutInflater, layoutResID, findViewById<ViewGroup>(android.R.id.content), false)
        // This calls the View overload, not this override, so there is no recursion; the content
        // frame only supplies layout params because inflation does not attach.
        setContentView(binding.root)
    }
}
