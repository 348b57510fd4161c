/*
 * Base activity whose onCreate inflates the constructor's layout, then runs onSetupUI and
 * onLoadData(true) in that order, and only afterwards sets isInitialized, so both hooks see false.
 */
package me.dradalin.framework.ui

import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

abstract class ArchActivity(@LayoutRes val contentLayoutId: Int) : AppCompatActivity(), ArchView {

    final override var isInitialized: Boolean = false
        private set

    override fun onLoadData(isRefresh: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentLayoutId)
        onSetupUI()
        onLoadData(true)
        isInitialized = true
    }

}
