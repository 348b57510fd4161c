package me.dradalin.framework.network

import com.squareup.moshi.JsonQualifier

/**
 * Marks a Double that should serialize with a stringified @Json and deserialize from a string
 */
@JsonQualifier
annotation class StringToDouble
