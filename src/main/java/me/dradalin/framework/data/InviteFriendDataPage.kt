/*
 * Holds one page of items of any type with next, hasMore and footTxt; next and footTxt default to
 * empty, not null.
 */
package me.dradalin.framework.data

data class InviteFriendDataPage<ItemType>(val next: String? = "", val hasMore: Boolean = false, val items: List<ItemType>, val footTxt: String? = "")
