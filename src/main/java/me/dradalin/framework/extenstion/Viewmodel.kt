/*
 * Makes lazy ViewModel delegates scoped to the fragment or activity. The provider runs on first
 * access, and the result is then cached.
 */
package me.dradalin.framework.extenstion

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

inline fun <reified T : ViewModel> Fragment.vm() = lazy {
    ViewModelProviders.of(this).get(T::class.java)
}

inline fun <reified T : ViewModel> FragmentActivity.vm() = lazy {
    ViewModelProviders.of(this).get(T::class.java)
}
