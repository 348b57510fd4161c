/*
 * String PreferenceField whose default is an empty string unless another is given.
 */
package ezy.handy.preference

import android.content.SharedPreferences

class PreferenceString(default: String = "", key: String? = null, commit: Boolean = false) : PreferenceField<String>(default, key, commit) {
    override fun get(field: String, preference: SharedPreferences): String {
        // The elvis covers a null from getString, so this getter never returns null.
        return preference.getString(field, default) ?: default
    }

    override fun set(field: String, value: String, editor: SharedPreferences.Editor) {
        editor.putString(field, value)
    }
}
