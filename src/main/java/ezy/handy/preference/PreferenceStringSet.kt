/*
 * PreferenceField for a set of strings; each instance gets its own empty HashSet as the default,
 * and writes use putStringSet.
 */
package ezy.handy.preference

import android.content.SharedPreferences

class PreferenceStringSet(default: Set<String> = HashSet(), key: String? = null, commit: Boolean = false)
    : PreferenceField<Set<String>>(default, key, commit) {

    override fun get(field: String, preference: SharedPreferences): Set<String> {
        // Returns the constructor default when the key is absent.
        return preference.getStringSet(field, default)
    }

    override fun set(field: String, value: Set<String>, editor: SharedPreferences.Editor) {
        editor.putStringSet(field, value)
    }
}
