/*
 * Moshi adapters that read @StringToDouble values from JSON strings and write them back as
 * strings, so "1.5" maps to 1.5.
 */
package me.dradalin.framework.network

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class StringToDoubleAdapter {
    @FromJson
    @StringToDouble
    fun fromJson(value: String): Double = value.toDouble()

    @ToJson
    fun toJson(@StringToDouble value: Double): String = value.toString()
}
