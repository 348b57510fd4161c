/*
 * Wraps the ad SDK's reward video, splash and banner ads in one singleton. init registers the SDK
 * with the Application and a channel. Each show or fetch method builds a fresh ad object with a
 * listener, loads it and reports results through a caller's callback. The reward video path also
 * sends close, complete, click and error events to the TouTiaoAd.Service API under the given
 * logId, starting each request on the UI thread. The reward and banner ads live in lateinit fields
 * that each call overwrites, so only the latest ad of each kind is kept, while banner sizing is
 * computed on its own from the screen width.
 */
package me.dradalin.framework.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.elvishew.xlog.XLog
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.managers.setting.GlobalSetting
import com.qq.e.comm.util.AdError

import me.dradalin.framework.UserData
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API

import java.util.Date
import java.util.Locale

object YLHAd {
    /**
     * Set by each showBannerExpressAd call; reading it before the first call throws
     * UninitializedPropertyAccessException, which isBannerADinit lets callers check for.
     */
    private lateinit var bannerAD: UnifiedBannerView
    /**
     * The listener methods read the ad through this field rather than a local, so they see
     * whichever ad the most recent showRewardAd call stored.
     */
    private lateinit var rewardVideoAD: RewardVideoAD

    /**
     * Loads a reward video and shows it as soon as it loads. callback gets (1, "") when the ad
     * page closes and (0, errorMsg) on an SDK error, while cache, show and reward events only log.
     * data goes to the server as custom verification data together with the current user id.
     */
    fun showRewardAd(
        activity: Activity,
        logId: String,
        codeId: String,
        data: String,
        callback: (Int, String) -> Unit
    ) {
        // Sends one event name for logId to the server; the request is started on the UI thread
        // and its result is dropped through an empty asResult block.
        val onEventNew: (String) -> Unit = {
            activity.runOnUiThread {
                API.get<TouTiaoAd.Service>()
                    .adEvent(logId, it).asResult { }
            }
        }
        var isExposed = false
        rewardVideoAD = RewardVideoAD(
            activity,
            codeId,
            object : RewardVideoADListener {
                override fun onADExpose() {
                    isExposed = true
                    XLog.d("YLHAd--RewardVideoAD--onADExpose")
                }

                /**
                 * 视频素材缓存成功，可在此回调后进行广告展示
                 */
                override fun onVideoCached() {
                    XLog.d("YLHAd--RewardVideoAD--onVideoCached")
                }


                /**
                 * 激励视频广告页面展示
                 */
                override fun onADShow() {
                    XLog.d("YLHAd--RewardVideoAD--onADShow")
                }

                /**
                 * 激励视频广告页面关闭
                 */
                override fun onADClose() {
                    XLog.d("YLHAd--RewardVideoAD--onADClose")
                    // Code 1 is sent on every close, whether or not onReward ran before it.
                    onEventNew(TouTiaoAd.EVENT_CLOSE)
                    callback(1, "")
                }

                /**
                 * 视频播放完成回调
                 */
                override fun onVideoComplete() {
                    XLog.d("YLHAd--RewardVideoAD--onVideoComplete")
                    onEventNew(TouTiaoAd.EVENT_COMPLETE)

                }

                /**
                 * 激励视频广告被点击
                 */
                override fun onADClick() {
                    onEventNew(TouTiaoAd.EVENT_CLICK)
                    XLog.d("YLHAd--RewardVideoAD--onADClick clickUrl: ${rewardVideoAD.exts["clickUrl"]}")
                }

                /**
                 * 激励视频触发激励
                 */
                override fun onReward(map: Map<String, Any>?) {
                    XLog.d("YLHAd--TencentAd Video onReward TRANS_ID=" + map?.get("transId"))
                    XLog.e(
                        "YLHAd--RewardVideoAD--onReward" + "---------" + " eCPM = " + rewardVideoAD.ecpm
                                + " , eCPMLevel = " + rewardVideoAD.ecpmLevel
                    )
                }

                /**
                 * 激励视频广告展示错误
                 */
                override fun onError(adError: AdError) {
                    // Reports the error twice: to callback with only errorMsg, and to the server
                    // joined with pipes, so codeId 123, code 42 and message x arrive as 123|42|x.
                    adError.run {
                        val msg: String =
                            String.format(
                                Locale.getDefault(),
                                "onError, error code: %d, error msg: %s",
                                errorCode,
                                errorMsg
                            )
                        XLog.d("YLHAd--RewardVideoAD--$msg")
                        callback(0, errorMsg)
                        activity.runOnUiThread {
                            API.get<TouTiaoAd.Service>()
                                .adEventError(logId, "$codeId|${errorCode}|${errorMsg}")
                                .asResult { }
                        }

                    }
                }

                override fun onADLoad() {
                    // Showing right on load means the ad does not wait for onVideoCached;
                    // everything after this line only builds a log message.
                    rewardVideoAD.showAD(activity)
                    // The formula treats expireTimestamp as a point on the elapsedRealtime clock:
                    // subtracting elapsedRealtime gives the time left, and adding
                    // currentTimeMillis turns that into wall-clock time. For example, an
                    // expireTimestamp of 5,000,000 with elapsedRealtime at 3,200,000 yields now
                    // plus 1,800,000 ms, thirty minutes ahead.
                    val exp =
                        ("load ad success ! " + "expireTime = " + Date(
                            System.currentTimeMillis() + rewardVideoAD.expireTimestamp - SystemClock.elapsedRealtime()
                        ))
                    val ecpm = rewardVideoAD.ecpm
                    val ecpmLevel = rewardVideoAD.ecpmLevel
                    val validity = rewardVideoAD.checkValidity()
                    XLog.e(
                        ("YLHAd--RewardVideoAD" + "--onADLoad" + "--" + exp
                                + " --------- eCPM = " + ecpm + " , eCPMLevel = " + ecpmLevel + "------checkValidity="
                                + validity.message)
                    )
                }
            })
        // The string template turns whatever uid.value holds into text, so a null would be sent as
        // the word null.
        val userId = UserData.uid.value
        val serverSideVerificationOptions = ServerSideVerificationOptions.Builder()
            .setUserId("$userId")
            .setCustomData(data)
            .build()
        // The options are attached before loadAD is called, so the load below already carries the
        // user id and custom data.
        rewardVideoAD.setServerSideVerificationOptions(serverSideVerificationOptions)
        rewardVideoAD.loadAD()

    }

    // 初始化广告SDK
    fun init(app: Application) {
        // Registers the SDK with the Application context before any ad object is built by the
        // methods below.
        GDTADManager.getInstance()
            .initWith(app, "YOUR_GDT_APP_ID");
        GlobalSetting.setChannel(1);
    }

    /**
     * Fetches a splash ad and shows it in adContainer. callback receives show when it appears,
     * clicked on a click, skip on dismissal and error when no ad is available.
     */
    fun fetchSplashAD(
        context: AppCompatActivity,
        adContainer: ViewGroup,
        skipContainer: TextView,
        callback: (String) -> Unit
    ) {
        SplashAD(
            context,
            "YOUR_SPLASH_POS_ID",
            object : SplashADListener {
                override fun onADDismissed() {
                    XLog.e("YLHAd onADDismissed")
                    callback("skip")
                }

                override fun onNoAD(adError: AdError) {
                    XLog.e("YLHAd onNoAD---${adError.errorCode}---${adError.errorMsg}")
                    callback("error")
                }

                override fun onADPresent() {
                    callback("show")
                    XLog.e("YLHAd onADPresent")
                }

                override fun onADClicked() {
                    XLog.e("YLHAd onADClicked")
                    callback("clicked")
                }

                // Tick, exposure and load events only log, so the caller hears none of them.
                override fun onADTick(millisUntilFinished: Long) {
                    XLog.e("YLHAd onADTick---$millisUntilFinished")
                }

                override fun onADExposure() {
                    XLog.e("YLHAd onADExposure")
                }

                override fun onADLoaded(expireTime: Long) {
                    XLog.e("YLHAd onADLoaded---$expireTime")
                }
            }, 0
        ).fetchAndShowIn(adContainer)
    }

    /**
     * Checking the property reference lets this be asked before any banner exists without
     * throwing.
     */
    private fun isBannerADinit() = this::bannerAD.isInitialized

    /**
     * Builds a new banner for codeId, puts it in container, then starts the load, so the view sits
     * in the container before any ad arrives. Only onNoAD reaches callback, with error, and every
     * other event just logs. Returns the same view now stored in bannerAD.
     */
    fun showBannerExpressAd(
        context: AppCompatActivity,
        codeId: String,
        container: ViewGroup,
        callback: (String) -> Unit
    ): UnifiedBannerView {
        // Clearing first keeps only one banner in the container across repeated calls.
        container.removeAllViews()
        bannerAD = UnifiedBannerView(// 必须传入 posId 对应的 Context
            context, // 必须传入 posId
            codeId,
            object : UnifiedBannerADListener {
                override fun onNoAD(adError: AdError) {
                    callback("error")
                    XLog.e("YLHAd onNoAD---${adError.errorCode}---${adError.errorMsg}")
                }

                // 当广告曝光时回调

                override fun onADExposure() {
                    XLog.e("YLHAd bannerAD--onADExposure")
                }

                // 当广告被关闭时回调
                override fun onADClosed() {
                    XLog.e("YLHAd bannerAD--onADClosed")
                }

                // 当广告被点击时回调
                override fun onADClicked() {
                    XLog.e("YLHAd bannerAD--onADClicked")
                }

                // 当广告因用户操作离开当前应用时回调（一般在用户点击了一个 Deeplink 类广告时触发）
                override fun onADLeftApplication() {
                    XLog.e("YLHAd bannerAD--onADLeftApplication")
                }

                // 当广告打开了一个 Activity 时回调，可用于在开发者 App 内弹出了浮层时暂停当前状态
                override fun onADOpenOverlay() {
                    XLog.e("YLHAd bannerAD--onADOpenOverlay")
                }

                // 当广告打开的浮层被关闭时回调
                override fun onADCloseOverlay() {
                    XLog.e("YLHAd bannerAD--onADCloseOverlay")
                }

                // 广告加载成功时回调
                override fun onADReceive() {
                    XLog.e("YLHAd bannerAD--onADReceive")
                }
            })
        // Added without layout params; getUnifiedBannerLayoutParams gives a size a caller can
        // apply.
        container.addView(bannerAD)
        // 加载广告
        bannerAD.loadAD()
        return bannerAD
    }

    /**
     * Width is the full screen width and height is that width divided by 6.4 and rounded, so 1080
     * px gives 168.75, rounded to 169 px. The result is never null despite the nullable return
     * type.
     */
    fun getUnifiedBannerLayoutParams(context: Context): FrameLayout.LayoutParams? {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val height = Math.round(context.resources.displayMetrics.widthPixels / 6.4f)
        // 按屏幕宽度和 6.4:1 的宽高比计算 banner 展示区域
        return FrameLayout.LayoutParams(screenWidth, height)
    }
}
