/*
 * Immutable user record of id, nickname and avatar string, all non-null.
 */
package me.dradalin.framework.data

data class User(val uid: String, val nickname: String, val avatar: String)
