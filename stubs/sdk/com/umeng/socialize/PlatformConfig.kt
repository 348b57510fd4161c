// Stand-in for the UMeng share SDK (com.umeng.socialize), which no registry serves: only the members this app calls.
package com.umeng.socialize

object PlatformConfig {
    var weixinAppId: String? = null
        private set
    var weixinAppSecret: String? = null
        private set
    var wxFileProvider: String? = null
        private set

    @JvmStatic
    fun setWeixin(appId: String, appSecret: String) {
        weixinAppId = appId
        weixinAppSecret = appSecret
    }

    @JvmStatic
    fun setWXFileProvider(authority: String) {
        wxFileProvider = authority
    }
}
