/*
 * Wraps the com.bytedance ad SDK behind one singleton. init configures the SDK from the
 * Application. Each show or load method then builds an AdSlot, creates an ad loader from the
 * current activity and turns the SDK's listener callbacks into short status codes passed to the
 * caller's lambda. Splash and banner ads place their view in the caller's container and report
 * string statuses, while reward video hands loading to TouTiaoRewardAdListener with an
 * Int-and-message callback. The constants are the shared event and result codes, and Service
 * declares Retrofit endpoints that post ad events and errors under a log id.
 */
package me.dradalin.framework.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.elvishew.xlog.XLog

import ezy.handy.extension.toast

import me.dradalin.framework.Env
import me.dradalin.framework.network.Session

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Holds no mutable state, so every call creates its own loader, slot and listeners, and nothing is
 * kept between ads.
 */
object TouTiaoAd {

    //激励视频type
    const val EVENT_VERIFY = "verify"
    const val EVENT_ERROR = "error"
    const val EVENT_CLOSE = "5"     //关闭
    //插屏(开屏)type
    const val SPLASH_ON_CLICKED = "clicked"
    const val SPLASH_ON_SHOW = "show"
    const val SPLASH_ON_ERROR = "error"
    const val SPLASH_ON_SKIP = "skip"

    //激励视频type
    const val EVENT_LOAD: String = "1"      //加载完毕
    /**
     * Int codes mirror the string codes by number: EVENT_CLICK "2" pairs with EVENT_CLICKED 2.
     * EVENT_REWARD is 5 while EVENT_CLOSE is "5".
     */
    const val EVENT_SHOWN = 1               //展示
    const val EVENT_CLICK: String = "2"     //点击
    const val EVENT_CLICKED = 2             //点击
    const val EVENT_DOWNLOAD: String = "3"  //下载
    const val EVENT_DOWNLOADED = 3          //下载
    const val EVENT_INSTALL: String = "4"   //安装
    const val EVENT_INSTALLED = 4           //安装
    const val EVENT_COMPLETE: String = "6"  //完成
    const val EVENT_REWARD = 5

    //激励视频结果
    const val RESULT_OK: String = "ok"
    const val RESULT_VERIFY_FAILED: String = "verify-failed"
    const val RESULT_ERROR: String = "error"
    const val RESULT_UNKNOWN: String = "unknown"

    /**
     * Both calls send form-encoded fields keyed by a logId, such as the one showRewardAd receives,
     * and type the response as Any.
     */
    interface Service {
        @POST("v3/advert/event")    //广告事件日志上报
        @FormUrlEncoded
        fun adEvent(
                @Field("logId") logId: String,
                @Field("event") event: String
        ): Call<Any>

        @POST("v3/advert/error")
        @FormUrlEncoded
        fun adEventError(
                @Field("logId") logId: String,
                @Field("error") message: String
        ): Call<Any>
    }

    /**
     * Delegates to the SDK's permission request; showBannerExpressAd makes the same request on its
     * own each time it runs.
     */
    fun requestPermission(context: Context){
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context)
    }

    /**
     * Run this before the ad methods below, which all reach the SDK through
     * TTAdSdk.getAdManager(). SDK debug mode follows Env.isDebuggable, so release builds turn it
     * off.
     */
    fun init(app: Application) {
        val config = TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("王者之营")
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(Env.isDebuggable)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .build()
        TTAdSdk.init(app, config)
    }

    fun showRewardAd(
            activity: Activity,
            logId: String,
            codeId: String,
            extraData: String,
            callback: ((status: Int, message: String) -> Unit)
    ) {
        // The current session uid is sent as the slot's user id, and extraData goes along as media
        // extra for the reward.
        val userUid = Session.uid.value
        XLog.e("")
        TTAdSdk.getAdManager().also { adm ->
            adm.createAdNative(activity).also { ad ->
                val adSlot = AdSlot.Builder()
                        .setCodeId(codeId)  //广告位id
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)   //影响视频尺寸?
                        .setUserID(userUid)//用户id
                        .setOrientation(1) //期望视频的播放方向
                        .setMediaExtra(extraData) //用户透传的信息
                        .build()

                // The event reporter is bound to this activity and logId and typed as a plain
                // String-to-Unit function, so the reward listener only sees a lambda.
                val onEvent: (event: String) -> Unit = TouTiaoAdEventReport(activity, logId)
                // Loading, playback and reporting all continue inside TouTiaoRewardAdListener. It
                // receives this object, the caller's callback, the ids and the event reporter.
                ad.loadRewardVideoAd(adSlot, TouTiaoRewardAdListener(this, callback,
                        activity, logId, codeId, onEvent))
            }
        }
    }

    /**
     * Reports SPLASH_ON_SHOW once the view is attached, then at most one of clicked, skip or error
     * as the user or the countdown acts. Load errors and timeouts also report SPLASH_ON_ERROR.
     */
    fun loadSplashAd(activity: AppCompatActivity, codeId: String, container: ViewGroup, callback: ((status: String?) -> Unit)) {
        val adSlot = AdSlot.Builder()
                .setCodeId(codeId)  //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)   //影响视频尺寸?
                .build()

        val listener = object: TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                XLog.e("TTAd onError code=" + code + ",message=" + message)
                callback.invoke(SPLASH_ON_ERROR)
            }

            override fun onTimeout() {
                XLog.e("TTAd onTimeout")
                callback.invoke(SPLASH_ON_ERROR)
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                // A null ad returns without invoking the callback, so the caller gets no status in
                // that case.
                if (ad == null) {
                    return
                }
                //获取SplashView
                val splashView = ad.splashView
                //把SplashView 添加到ViewGroup中
                container.removeAllViews()
                // removeAllViews first ensures the container holds only this splash view, even if
                // it is reused.
                container.addView(splashView)
                callback.invoke(SPLASH_ON_SHOW)
                // The interaction listener is attached after SHOW is reported, so SHOW always
                // comes before any click, skip or time-over status.
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener{
                    override fun onAdClicked(view: View, type: Int) {
                        XLog.e("TTAd onAdClicked------$type")
                        // Click type 4 is logged but not forwarded; every other type reports
                        // SPLASH_ON_CLICKED.
                        if (type != 4) {
                            callback.invoke(SPLASH_ON_CLICKED)
                        }
                    }

                    override fun onAdShow(view: View, type: Int) {
                        XLog.e("TTAd onAdShow")
                    }

                    override fun onAdSkip() {
                        XLog.e("TTAd onAdSkip")
                        callback.invoke(SPLASH_ON_SKIP)
                    }

                    override fun onAdTimeOver() {
                        // The countdown ending reports the same SPLASH_ON_ERROR as a load failure,
                        // so the two cannot be told apart by status.
                        XLog.e("TTAd onAdTimeOver")
                        callback.invoke(SPLASH_ON_ERROR)
                    }
                })
            }

        }
        // 5000 ms is the load timeout; when it passes, onTimeout above reports SPLASH_ON_ERROR.
        TTAdSdk.getAdManager().createAdNative(activity)
                .loadSplashAd(adSlot, listener, 5000);
    }

    class DefaultDownloadListener(private val onEvent: (event: String) -> Unit) : TTAppDownloadListener {
        /**
         * Makes the "downloading" log appear once per active stretch. onIdle clears it, so a later
         * download logs again.
         */
        private var hasShowDownloadActive = false
        override fun onIdle() {
            hasShowDownloadActive = false
        }

        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
            if (!hasShowDownloadActive) {
                hasShowDownloadActive = true
                XLog.d("下载中，点击下载区域暂停")
            }
        }

        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
            XLog.d("下载暂停，点击下载区域继续")
        }

        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
            XLog.d("下载失败，点击下载区域重新下载")
        }

        override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
            XLog.d("下载完成，点击下载区域重新下载")
            // Only finish and install reach onEvent, as EVENT_DOWNLOAD "3" and EVENT_INSTALL "4".
            // Pause, fail and progress are only logged.
            onEvent(EVENT_DOWNLOAD)
        }

        override fun onInstalled(fileName: String?, appName: String?) {
            XLog.d("安装完成，点击下载区域打开")
            onEvent(EVENT_INSTALL)
        }

    }

    /**
     * 加载横幅广告
     */
    fun showBannerExpressAd(context: AppCompatActivity, codeId: String, container: ViewGroup, callback: ((status: String?) -> Unit)) {
        // Loads one express banner. The container is hidden on load error or dislike, and shown
        // once rendering succeeds.
        XLog.d( "showBannerAd, codeId = $codeId")
        val ttAdManager = TTAdSdk.getAdManager()
        val ttAdNative = ttAdManager.createAdNative(context)
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context)

        // The express width is the screen width in pixels, so a 1080-pixel-wide screen asks for
        // 1080F. Media extra is a JSON string carrying the platform and Env.versionName.
        val adSlot = AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(context.resources.displayMetrics.widthPixels.toFloat(), 0F)
                .setImageAcceptedSize(640, 100)
                .setAdCount(1)
                .setMediaExtra("{\"platform\":\"android\",\"appVersion\":\"${Env.versionName}\"}")
                .build()
        //广告加载回调
        val listener = object: TTAdNative.NativeExpressAdListener{
            override fun onError(code: Int, message: String) {
                XLog.e("[$code]$message")
                // A load error only hides the container and does not invoke the callback. The
                // callback fires only on render failure, with RESULT_ERROR.
                container.visibility = View.INVISIBLE
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // A null or empty list returns silently; otherwise only the first ad is used,
                // matching setAdCount(1).
                if (ads == null || ads.size == 0) {
                    return
                }
                val ttAd = ads[0]
                // 30 * 1000 = 30000 ms between carousel slides.
                ttAd.setSlideIntervalTime(30 * 1000) //设置轮播时间
                ttAd.setExpressInteractionListener(object: TTNativeExpressAd.ExpressAdInteractionListener{
                    override fun onRenderFail(view: View, msg: String, code: Int) {
                        callback.invoke(RESULT_ERROR)
                        XLog.e("bannerAd render fail:$msg code:$code")
                    }

                    override fun onAdClicked(view: View, type: Int) {
                    }

                    override fun onAdShow(view: View, type: Int) {
                    }

                    override fun onRenderSuccess(view: View, width: Float, height: Float) {
                        XLog.e("bannerAd: w= " + width + ", h=" + height)
                        // The rendered view replaces any earlier banner and fills the width with
                        // wrapped height, and only then is the container made visible.
                        container.removeAllViews()
                        container.addView(view, FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT))
                        container.visibility = View.VISIBLE
                    }

                })

                // The empty lambda means this banner's download and install events are not
                // reported anywhere.
                ttAd.setDownloadListener(DefaultDownloadListener {})

                //dislike设置
                ttAd.setDislikeCallback(context, object: TTAdDislike.DislikeInteractionCallback {
                    // Picking a dislike reason removes the banner and hides the container; this
                    // banner is not loaded again afterwards.
                    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                        //用户选择不喜欢原因后，移除广告展示
                        container.removeAllViews()
                        container.visibility = View.INVISIBLE
                        context.toast("\t\t\t\t\t\t\t感谢您的反馈!\t\t\t\t\t\t\n我们将为您带来更优质的广告体验", 3)
                    }

                    override fun onCancel() {
                        context.toast("点击取消 ")
                    }

                    override fun onShow() {

                    }
                })

                // Rendering starts only after the interaction, download and dislike handlers are
                // attached, so onRenderSuccess or onRenderFail reaches the listener set above.
                ttAd.render()

            }
        }
        //加载广告
        ttAdNative.loadBannerExpressAd(adSlot, listener)
    }
}
