/*
 * Float PreferenceField: getFloat with the constructor default for a missing key, and putFloat for
 * writes, saved by PreferenceField.setValue.
 */
package ezy.handy.preference

import android.content.SharedPreferences

class PreferenceFloat(default: Float = 0F, key: String? = null, commit: Boolean = false) : PreferenceField<Float>(default, key, commit) {
    override fun get(field: String, preference: SharedPreferences): Float {
        return preference.getFloat(field, default)
    }

    override fun set(field: String, value: Float, editor: SharedPreferences.Editor) {
        editor.putFloat(field, value)
    }
}
