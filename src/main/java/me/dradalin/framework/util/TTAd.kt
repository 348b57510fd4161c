/*
 * Drives the bytedance open ad SDK for three placements: reward videos, native-express feed ads
 * and banner express ads. Each show method gets a TTAdNative for the activity from TTAdSdk's
 * manager, builds an AdSlot and starts an asynchronous load. The listener callbacks then render
 * the first ad and swap its view into the given container. Reward ads carry user and placement
 * data as media extra, and their outcome reaches the caller's callback. DefaultDownloadListener
 * emits the event codes, and Service declares form-encoded Retrofit endpoints for ad results and
 * events.
 */
package me.dradalin.framework.util

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.elvishew.xlog.XLog

import ezy.handy.extension.toast

import me.dradalin.framework.Env
import me.dradalin.framework.UserData
import me.dradalin.framework.data.AdResultInfo

import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Holds only constants, so calls share no state; per-instance state lives only in each
 * DefaultDownloadListener.
 */
object TTAd {
    const val API_PWDKEY_STRING_1 = "YOUR_API_PWD_KEY"
    const val RESULT_OK = "ok"
    const val RESULT_VERIFY_FAILED = "verify-failed"
    const val RESULT_ERROR = "error"
    const val RESULT_UNKNOWN = "unknown"
    /**
     * Numeric event codes; in this file only EVENT_DOWNLOADED and EVENT_INSTALLED are emitted,
     * both by DefaultDownloadListener.
     */
    const val EVENT_SHOWN = 1
    const val EVENT_CLICKED = 2
    const val EVENT_DOWNLOADED = 3
    const val EVENT_INSTALLED = 4

    /**
     * Delegates to the SDK permission request; showBannerExpressAd makes the same call before each
     * load.
     */
    fun requestPermission(context: Context) {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context)
    }

    /**
     * A null optional argument drops its key from extra, because JSONObject.put removes a name
     * mapped to null; the defaults keep those keys as "" or 0.
     */
    fun showRewardAd(
        activity: AppCompatActivity, logId: String, codeId: String, adType: Int,
        pop_id:String?="",
        giftId:Int? = 0,
        douxia_type:Int?=0,
        douxia_date: String?="",
        finishStep: String?="",
        callback: (AdResultInfo) -> Unit
    ) {

        XLog.e("rewardVideoAd ====>  user.uid = ${UserData.value.uid}")


        // Read once, so extra, the slot's user id and the event report carry the same uid.
        val uid = UserData.value.uid
        val ttan: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)

        // The same data travels twice: serialized as the slot's media extra and as the live
        // JSONObject handed to the listener.
        val extra = JSONObject().apply {
            put("platform", "android")
            put("appVersion", Env.versionName)
            put("uid", uid)
            put("adLogId", logId)
            put("adId", codeId)
            put("adType", adType)
            put("pop_id", pop_id)
            put("giftId", giftId)
            put("douxia_type",douxia_type)
            put("douxia_date",douxia_date)
            put("finishStep",finishStep)
        }

        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .setUserID(uid)
            .setOrientation(1)   //必填参数，期望视频的播放方向
            .setMediaExtra(extra.toString())   //可选参数，媒体扩展字段
            .build()

        val event = TTAdEventReport(activity, uid, logId)

        // The load is asynchronous, so this returns before any result; callback fires later from
        // ShowRewardAdListener, which also receives this object, extra and the event reporter.
        ttan.loadRewardVideoAd(adSlot, ShowRewardAdListener(this, activity, callback, extra, event))

    }


    fun showFeedAd(activity: AppCompatActivity, codeId: String, container: ViewGroup) {
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(250f, 200f)
            .setImageAcceptedSize(640, 320)
            .setAdCount(1)
            .build()
        val ttan: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        // Cleared before loading, so an earlier ad is gone even when this load errors or returns
        // no ad.
        container.removeAllViews()
        ttan.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onNativeExpressAdLoad(list: List<TTNativeExpressAd>?) {
                // With no ad the container stays empty.
                if (list == null || list.isEmpty()) {
                    return
                }
                // Only the first ad is used, matching setAdCount(1).
                val ad = list[0]
                ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
                    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                        container.removeAllViews()
                        // Once hidden here, the container stays GONE; showFeedAd never sets
                        // VISIBLE, unlike showBannerExpressAd.
                        container.visibility = View.GONE
                    }

                    override fun onCancel() {
                    }

                    override fun onShow() {
                    }

                })
                ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onRenderFail(view: View?, msg: String?, code: Int) {
                    }

                    override fun onAdClicked(view: View?, type: Int) {
                    }

                    override fun onAdShow(view: View?, type: Int) {

                    }

                    // The ad's view enters the container only here, after render() succeeds.
                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        container.removeAllViews()
                        container.addView(view)
                    }
                })
                // Rendering is asynchronous; it ends in onRenderSuccess or onRenderFail, both
                // registered above before this call.
                ad.render()

            }

            // Only logged; the container stays as cleared at the start.
            override fun onError(code: Int, msg: String?) {
                XLog.d("FeedAd-->>$code+$msg")
            }

        })

    }



    fun showBannerExpressAd(context: AppCompatActivity, codeId: String, container: ViewGroup) {
        XLog.d("showBannerAd, codeId = $codeId")
        val ttan: TTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context)
        ttan.loadBannerExpressAd(
            AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(context.resources.displayMetrics.widthPixels.toFloat(), 0F)
                .setImageAcceptedSize(640, 100)
                .setAdCount(1)
                .setMediaExtra("{\"platform\":\"android\",\"appVersion\":\"${Env.versionName}\"}")
                .build(), object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, msg: String) {
                    XLog.e("[$code]$msg")
                    // Any load error hides the whole container.
                    container.visibility = View.GONE
                }

                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    if (ads == null) return  // 无广告
                    if (ads.size == 0) return // 无广告
                    ads[0].run {
                        // 30 * 1000 = 30000 ms between slides.
                        setSlideIntervalTime(30 * 1000) // 轮播30秒
                        setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                            override fun onAdClicked(view: View, type: Int) {

                            }

                            override fun onAdShow(view: View, type: Int) {

                            }

                            override fun onRenderFail(view: View, msg: String?, code: Int) {
                                XLog.e("render fail:$msg code:$code")
                            }

                            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                                XLog.e("bannerAd: w= $width, h=$height")
                                container.removeAllViews()
                                container.addView(view)
                                // The only place that makes the banner container visible; load
                                // errors and dislikes hide it again.
                                container.visibility = View.VISIBLE
                            }

                        })

                        // The empty lambda drops EVENT_DOWNLOADED and EVENT_INSTALLED, so banner
                        // downloads are only logged.
                        setDownloadListener(DefaultDownloadListener {  })
                        setDislikeCallback(context, object : TTAdDislike.DislikeInteractionCallback {
                            override fun onShow() {}

                            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                                context.toast("点击 $value")
                                container.removeAllViews()
                                container.visibility = View.GONE
                            }

                            override fun onCancel() {
                                context.toast("点击取消")
                            }

                        })
                        // Called last so the interaction, download and dislike listeners are
                        // attached before rendering starts.
                        render()
                    }
                }
            })

    }


    /**
     * Logs each download state and forwards only finish and install to onEvent as EVENT_DOWNLOADED
     * and EVENT_INSTALLED.
     */
    class DefaultDownloadListener(private val onEvent: (Int) -> Unit) : TTAppDownloadListener {
        /**
         * Makes onDownloadActive log once per active stretch; only onIdle clears it, so resuming
         * after a pause logs nothing.
         */
        private var hasShowDownloadActive = false

        override fun onIdle() {
            hasShowDownloadActive = false
        }

        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
            if (!hasShowDownloadActive) {
                hasShowDownloadActive = true
                XLog.d("下载中，点击下载区域暂停")
            }
        }

        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
            XLog.d("下载暂停，点击下载区域继续")
        }

        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
            XLog.d("下载失败，点击下载区域重新下载")
        }

        override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
            XLog.d("下载完成，点击下载区域重新下载")
            onEvent(EVENT_DOWNLOADED)
        }

        override fun onInstalled(fileName: String, appName: String) {
            XLog.d("安装完成，点击下载区域打开")
            onEvent(EVENT_INSTALLED)
        }
    }

    /**
     * Retrofit generates the implementation; each method sends its parameters as form fields in a
     * POST, and the returned Call sends nothing until executed or enqueued.
     */
    interface Service {
        @POST("v3/server/addone")
        @FormUrlEncoded
        fun adResult(@Field("adLogId") adLogId: String, @Field("result") result: Int): Call<Any>


        @POST("v3/ad/event")
        @FormUrlEncoded
        fun adEvent(
            @Field("adLogId") adLogId: String,
            @Field("event") event: Int,
            @Field("timestamp") timestamp: Long,
            @Field("sign") sign: String
        ): Call<Any>


    }


}
