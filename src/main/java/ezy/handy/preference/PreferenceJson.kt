/*
 * Stores any object as a JSON string through a converter set once with init and shared by all
 * PreferenceJson instances. Without a converter, reads return the default and writes pass null to
 * putString.
 */
package ezy.handy.preference

import android.content.SharedPreferences

class PreferenceJson<T : Any>(val type: Class<T>, default: T? = null, key: String? = null, commit: Boolean = false)
    : PreferenceField<T?>(default, key, commit) {

    companion object {
        /**
         * Null until init is called; get and set both check it before use.
         */
        private var jsonConverter: JsonConverter? = null

        fun init(converter: JsonConverter) {
            jsonConverter = converter
        }
    }

    interface JsonConverter {
        fun <T> fromJson(json: String, classOfT: Class<T>): T?
        fun <T : Any> toJson(obj: T): String
    }

    override fun get(field: String, preference: SharedPreferences): T? {
        return with(jsonConverter) {
            if(this != null){
                // A missing key hands the converter an empty string; any null result from fromJson
                // falls back to default.
                fromJson(preference.getString(field, ""), type) ?: default
            }else {
                default
            }
        }

    }

    override fun set(field: String, value: T?, editor: SharedPreferences.Editor) {
        val json = with(jsonConverter) {
            if(this != null && value != null){
                toJson(value)
            }else {
                null
            }
        }
        // With no converter (or a null value) json is null, and Android treats a null string as removing the key.
        editor.putString(field, json)
    }
}
