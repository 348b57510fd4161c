// Stand-in for the Bugly upgrade module (com.tencent.bugly.beta), which no registry serves with every member called: only the members this app calls.
package com.tencent.bugly.beta

object Beta {
    @JvmField var appChannel: String? = null
    @JvmField var autoInit = true
    @JvmField var autoCheckUpgrade = true
    @JvmField var autoDownloadOnWifi = false
    @JvmField var enableHotfix = false
    @JvmField var setPatchRestartOnScreenOff = true
    @JvmField var canAutoPatch = true
    @JvmField var canAutoDownloadPatch = true

    /** How many upgrade checks were asked for, and the arguments of the last one (isManual, isSilence). */
    @Volatile @JvmField var checkUpgradeCount = 0
    @Volatile @JvmField var lastCheckUpgrade: Pair<Boolean, Boolean>? = null

    /** There is no upgrade server here: the check is only recorded. */
    @JvmStatic
    @Synchronized
    fun checkUpgrade(isManual: Boolean, isSilence: Boolean) {
        checkUpgradeCount++
        lastCheckUpgrade = isManual to isSilence
    }
}
