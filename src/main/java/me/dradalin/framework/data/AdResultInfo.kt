/*
 * Pairs an ad result string with an accompanying extra string.
 */
package me.dradalin.framework.data

data class AdResultInfo(
    val result: String,
    val extra: String
)
