/*
 * Reads and writes boolean flags in one SharedPreferences file named after the package. init must
 * run before get or apply, because the lateinit sp throws until it is set.
 */
package me.dradalin.framework.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 包名 SharedPreferences 中的开关值
 */
object Prefs {

    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    fun get(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    /**
     * apply() writes to disk in the background; get sees the new value at once.
     */
    fun apply(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
}
