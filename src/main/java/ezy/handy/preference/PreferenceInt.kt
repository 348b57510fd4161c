/*
 * Int PreferenceField: getInt with the constructor default for a missing key, and putInt for
 * writes, saved by PreferenceField.setValue.
 */
package ezy.handy.preference

import android.content.SharedPreferences

class PreferenceInt(default: Int = 0, key: String? = null, commit: Boolean = false) : PreferenceField<Int>(default, key, commit) {
    override fun get(field: String, preference: SharedPreferences): Int {
        return preference.getInt(field, default)
    }

    override fun set(field: String, value: Int, editor: SharedPreferences.Editor) {
        editor.putInt(field, value)
    }
}
