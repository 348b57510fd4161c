// Code generated in the form of moshi-kotlin-codegen (not run in this build). Do not edit.
package com.velvenia.heroescamp.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GameTokenJsonAdapter(moshi: Moshi) : JsonAdapter<GameToken>() {
    private val names = arrayOf("userAgent", "did", "uid", "token", "serverDebug")

    private val options: JsonReader.Options = JsonReader.Options.of(*names)

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java)

    override fun toString(): String = "GeneratedJsonAdapter(GameToken)"

    override fun fromJson(reader: JsonReader): GameToken {
        val strings = arrayOfNulls<String>(4)
        var serverDebug: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (val index = reader.selectName(options)) {
                0, 1, 2, 3 -> strings[index] = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(names[index], names[index], reader)
                4 -> serverDebug = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("serverDebug", "serverDebug", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        fun required(index: Int) = strings[index]
            ?: throw Util.missingProperty(names[index], names[index], reader)
        return GameToken(
            userAgent = required(0),
            did = required(1),
            uid = required(2),
            token = required(3),
            serverDebug = serverDebug ?: throw Util.missingProperty("serverDebug", "serverDebug", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: GameToken?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userAgent")
        stringAdapter.toJson(writer, value.userAgent)
        writer.name("did")
        stringAdapter.toJson(writer, value.did)
        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("serverDebug")
        booleanAdapter.toJson(writer, value.serverDebug)
        writer.endObject()
    }
}
