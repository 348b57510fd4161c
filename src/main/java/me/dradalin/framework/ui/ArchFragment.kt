package me.dradalin.framework.ui

import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class ArchFragment(@LayoutRes val contentLayoutId: Int) : Fragment(contentLayoutId), ArchView {

    final override var isInitialized: Boolean = false
        private set

    override fun onLoadData(isRefresh: Boolean) {
    }

    /**
     * As ArchActivity: onSetupUI once the view exists, then the first load as a refresh, then
     * isInitialized.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onSetupUI()
        onLoadData(true)
        isInitialized = true
    }
}
