/*
 * Immutable user profile record whose mobile number and invite code may be null.
 */
package me.dradalin.framework.data

data class UserInfo(val uid: String, val nickname: String, val avatar: String, val mobile: String?, val isBindAAA: Boolean, val inviteCode: String?)
