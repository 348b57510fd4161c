@file:JvmName("SoftInputKt")

package ezy.handy.utility

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

/**
 * 键盘当前的活动状态
 */
val View.isSoftInputActive
    get() = ContextCompat.getSystemService(context, InputMethodManager::class.java)?.isActive(this) ?: false

/**
 * 键盘当前的活动状态
 */
val Context.isSoftInputActive
    get() = ContextCompat.getSystemService(this, InputMethodManager::class.java)?.isActive ?: false
