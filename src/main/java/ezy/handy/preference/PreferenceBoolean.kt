/*
 * Boolean PreferenceField: reads the key with getBoolean, returning the constructor default when
 * it is absent, and writes through the editor PreferenceField supplies.
 */
package ezy.handy.preference

import android.content.SharedPreferences

class PreferenceBoolean(default: Boolean = false, key: String? = null, commit: Boolean = false) : PreferenceField<Boolean>(default, key, commit) {
    override fun get(field: String, preference: SharedPreferences): Boolean {
        return preference.getBoolean(field, default)
    }

    override fun set(field: String, value: Boolean, editor: SharedPreferences.Editor) {
        editor.putBoolean(field, value)
    }
}
