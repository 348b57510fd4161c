/*
 * Holds five optional link strings, each defaulting to null when omitted.
 */
package me.dradalin.framework.data

data class Link(val title: String? = null, val desc: String? = null, val value: String? = null, val image: String? = null, val url: String? = null)
