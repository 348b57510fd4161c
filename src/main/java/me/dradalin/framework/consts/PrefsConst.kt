/*
 * Holds the preference key name used for the feed tab.
 */
package me.dradalin.framework.consts

object PrefsConst {
    const val tabFeed = "feed"  //动态
}
