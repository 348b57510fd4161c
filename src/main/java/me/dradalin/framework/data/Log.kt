/*
 * Holds one log row: an integer id plus three required strings.
 */
package me.dradalin.framework.data

data class Log(
        val id: Int,
        val title: String,
        val value: String,
        val time: String
)
