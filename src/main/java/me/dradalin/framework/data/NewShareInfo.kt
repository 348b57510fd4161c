/*
 * Holds share data with four required strings and poster ids; only shareStyle is mutable,
 * defaulting to 1.
 */
package me.dradalin.framework.data

data class NewShareInfo(
        val avatar: String,
        val title: String,
        val desc: String,
        val url: String,
        val posterId: List<String>,
		var shareStyle: Int? = 1
)
