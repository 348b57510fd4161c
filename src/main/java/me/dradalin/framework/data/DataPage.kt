/*
 * One page of items, where next defaults to an empty string and hasMore defaults to false.
 */
package me.dradalin.framework.data

data class DataPage<ItemType>(
    val next: String? = "",
    val hasMore: Boolean = false,
    val items: List<ItemType>
)
