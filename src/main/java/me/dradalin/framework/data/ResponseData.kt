/*
 * Wraps a typed payload with a numeric code and message, defaulting to 0 and empty.
 */
package me.dradalin.framework.data

data class ResponseData<T>(val code: Int = 0, val msg: String = "", val data: T)
