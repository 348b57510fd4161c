/*
 * Keeps process-wide facts that are read on first use from the Application given to init. These
 * are the channel and app key from manifest meta-data, the version from package info, process and
 * device identifiers, a user agent built from them, and a server clock offset. init must run
 * before any lazy value or isDebuggable is read, because each one goes through app. init also
 * registers lifecycle callbacks that keep foregroundActivity on the latest created or resumed
 * activity. syncServerTime stores a difference that serverTime later adds to the local clock.
 */
package me.dradalin.framework

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import ezy.handy.extension.meta
import java.util.UUID

/**
 * 运行环境：应用、设备、渠道、版本、前台页面与服务器时间
 */
object Env {

    /**
     * Set only by init; reading it before init throws, since it is lateinit.
     */
    lateinit var app: Application
        private set

    /** 最近创建或回到前台、尚未销毁的页面 */
    var foregroundActivity: Activity? = null
        private set

    /** 开发密钥对的公钥（Base64 X.509）；私钥在服务端 */
    const val publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsi5AeGvL6gKOGJrauTV9gmNz7iGRgY8yrxoYfw/I6ULJflePPWIhtsUTxv6OqODGNB21csBooOutVXpYznEWQMHcwg0MAbDIU0k9G69P3Kq35cWAavUfm/r2MeEZrZfS6C3h0y5rBm/ggfAIfCtJarYctD4x3x+dfMeVdE+vR483/9vKyzYy9zWO8bv8lDWQTSqFzAVcdq2ipUMuvXqrjUWkYuPxbHHIzuOEgTSKFKr5rILOR/oU0O82VnwkhUyLHlDXqAb3lilwboRTvEj/qjv+oPHy8qE3+WrR78xS4npuALMVKFLmc0rpNvlZj1QQ0rceoynMLjg6hwfwD4IxLwIDAQAB"

    /** 请求签名密钥（开发值） */
    const val apiKey = "dev-api-key-3f9c2a7e51b84d06"

    /**
     * A null result becomes an empty string. The value is computed once and then kept for the life
     * of the process.
     */
    val channel: String by lazy { app.meta("CHANNEL").orEmpty() }

    val umAppkey: String by lazy { app.meta("UMENG_APPKEY").orEmpty() }

    /**
     * Looked up once with flags 0, and shared by versionName and versionCode.
     */
    private val packageInfo by lazy { app.packageManager.getPackageInfo(app.packageName, 0) }

    val versionName: String by lazy { packageInfo.versionName.orEmpty() }

    @Suppress("DEPRECATION")
    val versionCode: Int by lazy { packageInfo.versionCode }

    /**
     * Read again from the application flags on every access; the result is not cached.
     */
    val isDebuggable: Boolean
        get() = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * On API 28 and above, a process whose name differs from the package name gives false. Below
     * 28 the name is taken as null, so the answer is always true.
     */
    val isInMainProcess: Boolean by lazy {
        val name = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else null
        name == null || name == app.packageName
    }

    val androidId: String by lazy {
        Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    }

    /** 安装后生成一次并保存的设备标识 */
    val deviceId: String by lazy {
        val sp = app.getSharedPreferences("env", Context.MODE_PRIVATE)
        // A random UUID with its dashes removed is made only when none is stored. apply writes it
        // in the background while the new value is returned at once, so the id survives restarts
        // but not clearing app data.
        sp.getString("deviceId", null) ?: UUID.randomUUID().toString().replace("-", "").also {
            sp.edit().putString("deviceId", it).apply()
        }
    }

    /** 与 WebActivity 的 UA 同式：包名/版本 (系统; 机型) (渠道; 版本号; 设备标识) */
    val userAgent: String by lazy {
        "${app.packageName}/$versionName (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) " +
                "($channel; $versionCode; $deviceId)"
    }

    /** 服务器时间与本机时间之差（毫秒） */
    private var serverTimeOffset = 0L

    /**
     * Example: if the server sends 1000500 when the local clock reads 1000000, the offset becomes
     * 500. serverTime then runs 500 ms ahead of the local clock until the next sync.
     */
    fun syncServerTime(serverTime: Long) {
        serverTimeOffset = serverTime - System.currentTimeMillis()
    }

    /** 校正后的当前时间（毫秒） */
    val serverTime: Long
        get() = System.currentTimeMillis() + serverTimeOffset

    /**
     * Call once, early. A second call would register a second set of callbacks.
     */
    fun init(app: Application) {
        this.app = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                foregroundActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                foregroundActivity = activity
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Compared by identity, so destroying a background activity does not clear a newer
                // foreground one.
                if (foregroundActivity === activity) foregroundActivity = null
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
