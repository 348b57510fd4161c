/*
 * Long PreferenceField: getLong with the constructor default for a missing key, and putLong for
 * writes, saved by PreferenceField.setValue.
 */
package ezy.handy.preference

import android.content.SharedPreferences

class PreferenceLong(default: Long = 0L, key: String? = null, commit: Boolean = false) : PreferenceField<Long>(default, key, commit) {
    override fun get(field: String, preference: SharedPreferences): Long {
        return preference.getLong(field, default)
    }

    override fun set(field: String, value: Long, editor: SharedPreferences.Editor) {
        editor.putLong(field, value)
    }
}
