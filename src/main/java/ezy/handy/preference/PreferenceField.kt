/*
 * Backs Kotlin properties with one shared SharedPreferences store through delegation. init must
 * run first to open the store; each read calls the subclass get, and each write opens an editor,
 * lets the subclass put the value, then saves it.
 */
package ezy.handy.preference

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 *  SharedPreferences Store operator delegate.
 *
 */
abstract class PreferenceField<T>(val default: T, val key: String?, val commit: Boolean = false) : ReadWriteProperty<Any, T> {

    companion object {
        /**
         * Shared by every subclass; using any delegated property before init throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sp: SharedPreferences

        /**
         * If `name` is null, the SharedPreferences named after the application package is used.
         */
        fun init(context: Context, name: String? = null){
            sp = context.getSharedPreferences(name ?: context.packageName, Context.MODE_PRIVATE)
        }
    }

    abstract fun get(field: String, preference: SharedPreferences): T
    abstract fun set(field: String, value: T, editor: SharedPreferences.Editor)

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        // An explicit key wins; otherwise `var count by PreferenceInt()` stores under "count".
        return get(key?: property.name, sp)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        with(sp.edit()) {
            set(key?: property.name, value, this)
            // commit saves before returning; apply updates memory at once and writes to disk in
            // the background.
            if(commit) {
                commit()
            } else {
                apply()
            }
        }
    }
}
