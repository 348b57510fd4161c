/*
 * Checks the SharedPreferences property delegates. After PreferenceField.init names the file, each
 * delegate returns its default until it is written, then stores the value under the property name
 * or under an explicit key. PreferenceJson also needs a converter set through PreferenceJson.init.
 * Here a small JSONObject-based converter maps Box to {"v":...} and back, and writing null removes
 * the key.
 */
package ezy.handy.preference

import ezy.EzyTest
import org.json.JSONObject
import org.junit.Test

class PreferenceTest : EzyTest() {
    class Box(val v: String)

    object Store {
        var b by PreferenceBoolean(true)
        /**
         * Stored under "count" instead of the property name, as the stored map in the first test
         * shows.
         */
        var i by PreferenceInt(key = "count")
        var l by PreferenceLong(7L)
        var f by PreferenceFloat()
        var s by PreferenceString("none", commit = true)
        var set by PreferenceStringSet()
        var box by PreferenceJson(Box::class.java)
    }

    private val values get() = listOf(Store.b, Store.i, Store.l, Store.f, Store.s, Store.set)

    @Test
    fun delegatesReadDefaultsThenStoreUnderTheirKeys() {
        PreferenceField.init(app, "ezy")
        // Values that were never written come from the defaults: the given ones, otherwise 0, 0f
        // and an empty set.
        assertEquals(listOf(true, 0, 7L, 0f, "none", emptySet<String>()), values)
        Store.apply { b = false; i = 3; l = 9L; f = 1.5f; s = "x"; set = setOf("p") }
        assertEquals(listOf(false, 3, 9L, 1.5f, "x", setOf("p")), values)
        // Mode 0 is Context.MODE_PRIVATE; reading the file directly checks the stored keys and
        // types, not just what the delegates return.
        val stored = app.getSharedPreferences("ezy", 0).all
        assertEquals(mapOf("b" to false, "count" to 3, "l" to 9L, "f" to 1.5f, "s" to "x", "set" to setOf("p")), stored)
    }

    @Test
    fun jsonWithoutDefaultReadsNullThenRoundTrips() {
        PreferenceField.init(app, "ezy-json")
        PreferenceJson.init(object : PreferenceJson.JsonConverter {
            override fun <T> fromJson(json: String, classOfT: Class<T>): T? =
                if (json.isEmpty()) null else classOfT.cast(Box(JSONObject(json).getString("v")))
            override fun <T : Any> toJson(obj: T) = JSONObject().put("v", (obj as Box).v).toString()
        })
        assertNull(Store.box)
        Store.box = Box("v1")
        val sp = app.getSharedPreferences("ezy-json", 0)
        assertEquals("{\"v\":\"v1\"}", sp.getString("box", null))
        assertEquals("v1", Store.box!!.v)
        Store.box = null
        assertFalse(sp.contains("box"))
    }
}
