/*
 * Holds one page of PpxLog entries with next and hasMore; only month has a default.
 */
package me.dradalin.framework.data

data class PpxBalanceLog(
    val month: String? = "",
    val next: String,
    val hasMore: Boolean,
    val items: List<PpxLog>
) {
    /**
     * Every field but id, which defaults to 0, must be supplied.
     */
    data class PpxLog(
        val id: Int? = 0,
        val title: String,
        val time: String,
        val value: String,
        val valueGold: String,
        val isAdd: Boolean
    )
}
