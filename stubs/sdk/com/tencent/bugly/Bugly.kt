// Stand-in for the Bugly SDK (com.tencent.bugly): the served crashreport_upgrade lacks BuglyStrategy.uploadProcess; only the members this app calls.
package com.tencent.bugly

import android.content.Context

object Bugly {
    var appId: String? = null
        private set
    var strategy: BuglyStrategy? = null
        private set

    /** Keeps the app id and strategy; there is no crash-report server here. */
    @JvmStatic
    fun init(context: Context, appId: String, isDebug: Boolean, strategy: BuglyStrategy?) {
        this.appId = appId
        this.strategy = strategy
    }
}

class BuglyStrategy {
    var appChannel: String? = null
    var appVersion: String? = null
    var deviceID: String? = null
    /** Whether this process reports. */
    var uploadProcess: Boolean = true
}
