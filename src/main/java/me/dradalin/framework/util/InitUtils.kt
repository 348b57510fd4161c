/*
 * Configures the app's third-party SDKs for analytics and sharing, crash reporting and upgrades,
 * customer-service chat, push and ads. Each method takes the Application and sets up one SDK,
 * reading shared values such as the channel and build type from Env. The methods keep no state of
 * their own, and nothing here ties them to a call order.
 */
package me.dradalin.framework.util

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.igexin.sdk.IUserLoggerInterface
import com.igexin.sdk.PushManager
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.OnBotEventListener
import com.qiyukf.unicorn.api.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.UnicornImageLoader
import com.qiyukf.unicorn.api.YSFOptions
import com.tencent.bugly.Bugly
import com.tencent.bugly.BuglyStrategy
import com.tencent.bugly.beta.Beta
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import me.dradalin.framework.Env
import me.dradalin.framework.R

object InitUtils {

    fun umInit(app: Application) {
        UMConfigure.init(app, Env.umAppkey, Env.channel, UMConfigure.DEVICE_TYPE_PHONE, null)
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", Env.umAppkey)
        // The authority is built from the package name, so "com.example.app" gives
        // "com.example.app.fileprovider"; it must match the FileProvider authority declared for
        // the app.
        PlatformConfig.setWXFileProvider("${app.packageName}.fileprovider")
    }

    fun buglyInit(app: Application) {
        val strategy = BuglyStrategy().apply {
            //BuglyStrategy的相关属性太多，可自行查阅具体API文档
            appChannel = Env.channel
            appVersion = Env.versionName
            deviceID = Env.deviceId
            // Crash data is uploaded only when Env.isInMainProcess is true.
            uploadProcess = Env.isInMainProcess
        }
        Beta.appChannel = Env.channel //渠道
        Beta.autoInit = true //自动初始化开关
        // Upgrades are not checked at startup and hotfix is off, so no patch is downloaded or
        // applied automatically.
        Beta.autoCheckUpgrade = false //自动检查更新开关
        Beta.autoDownloadOnWifi = true
        Beta.enableHotfix = false //热更新开关
        Beta.setPatchRestartOnScreenOff = false
        Beta.canAutoPatch = false
        Beta.canAutoDownloadPatch = false

        // Bugly SDK初始化
        Bugly.init(app, "YOUR_BUGLY_APP_ID", Env.isDebuggable, strategy)
    }

    fun qiyuInit(app: Application) {
        val options = YSFOptions()

        options.statusBarNotificationConfig = StatusBarNotificationConfig()
        // Chat notifications in the status bar use the launcher icon.
        options.statusBarNotificationConfig.notificationSmallIconId = R.mipmap.ic_launcher
        options.onBotEventListener = object : OnBotEventListener() {
            override fun onUrlClick(context: Context?, url: String?): Boolean {
                // Any link clicked in bot messages opens through an ACTION_VIEW intent; returning
                // true tells the SDK the click was handled.
                context!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        }

        Unicorn.init(app, "YOUR_QIYU_APP_KEY", options, object : UnicornImageLoader {
            // Synchronous loads yield no bitmap, so images arrive only through loadImage.
            override fun loadImageSync(uri: String?, width: Int, height: Int): Bitmap? {
                return null
            }

            override fun loadImage(uri: String?, width: Int, height: Int, listener: ImageLoaderListener?) {
                var w = width
                var h = height
                // A width of 0 with a height of 200 turns both sizes into SIZE_ORIGINAL, so Glide
                // decodes the image at full size.
                if (w <= 0 || h <= 0) {//Glide加很多尺寸限制，当小于等于0时，尽量传入SIZE_ORIGINAL
                    w = Target.SIZE_ORIGINAL
                    h = Target.SIZE_ORIGINAL
                }
                // Glide is bound to the Application, so requests follow the app's lifetime rather
                // than an Activity's.
                Glide.with(app).asBitmap().load(uri)
                        .into(object : SimpleTarget<Bitmap>(w, h) {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // With a null listener the loaded bitmap is dropped.
                                listener?.onLoadComplete(resource)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                listener?.onLoadFailed(Exception(""))
                            }
                        })
            }
        })
    }

    fun gtInit(app: Application) {
        // The SDK is initialized first, then the logger forwards each of its log lines at error
        // level under the tag GtInit.
        PushManager.getInstance().initialize(app)
        PushManager.getInstance().setDebugLogger(app, object : IUserLoggerInterface {
            override fun log(s: String?) {
                Log.e("GtInit", s)
            }
        })
    }

    // 穿山甲
    fun csjInit(app: Application) {
        // All setup for this SDK happens inside TouTiaoAd.init.
        TouTiaoAd.init(app)
    }
}
