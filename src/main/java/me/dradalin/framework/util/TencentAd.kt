/*
 * Loads and shows a rewarded video ad through the SDK's RewardVideoAD and reports its progress to
 * the server through the Retrofit Service declared below. showRewardAd builds a JSON payload of
 * user, ad and reward context, creates the ad with a listener and calls loadAD, and the listener
 * shows the ad once it has loaded. Exposure and click callbacks post signed adEvent calls, a
 * reward posts a signed adResult carrying the payload, and close or error hands an AdResultInfo
 * back to the caller. The rewardVideoAD field holds the latest ad and is replaced on every call.
 */
package me.dradalin.framework.util

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.elvishew.xlog.XLog
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import me.dradalin.framework.Env
import me.dradalin.framework.UserData
import me.dradalin.framework.data.AdResultInfo
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object TencentAd {

    /**
     * Event codes sent as the event field of adEvent; only shown and clicked are posted by this
     * object.
     */
    const val EVENT_SHOWN = 1
    const val EVENT_CLICKED = 2
    const val EVENT_DOWNLOADED = 3
    const val EVENT_INSTALLED = 4

    /**
     * Result strings handed back in AdResultInfo; this object only assigns ok and error, so
     * unknown remains when the ad closes without a reward.
     */
    const val RESULT_UNKNOWN = "unknown"
    const val RESULT_OK = "ok"
    const val RESULT_ERROR = "error"
    const val RESULT_VERIFY_FAILED = "verify-failed"
    const val API_PWDKEY_STRING_1 = "YOUR_API_SIGN_KEY"



    fun requestPermission(context: Context) {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context)
    }





    /**
     * The listener's onADLoad reads this field, so it must be assigned before loadAD runs; reading
     * it before the first showRewardAd throws.
     */
    lateinit var rewardVideoAD :RewardVideoAD

    fun showRewardAd(
        activity: AppCompatActivity,
        logId:String,
        codeId: String,
        adType: Int,
        pop_id: String? = "",
        giftId: Int? = 0,
        douxia_type: Int? = 0,
        douxia_date: String? = "",
        finishStep: String? = "",
        callback: (AdResultInfo)->Unit
    ) {

        // Captured and changed by the listener: onReward sets ok, onError sets error, and
        // onADClose reports whatever value it holds at that moment.
        var result = RESULT_UNKNOWN
        val json = JSONObject()
        val uid = UserData.value.uid
        json.put("platform","android")
        json.put("appVersion", Env.versionName)
        json.put("uid", uid)
        json.put("adLogId", logId)
        json.put("adId", codeId)
        json.put("adType", adType)
        json.put("pop_id", pop_id)
        json.put("giftId", giftId)
        json.put("douxia_type", douxia_type)
        json.put("douxia_date", douxia_date)
        json.put("finishStep", finishStep)

        // Posts an event on the UI thread and ignores the response. The sign is the md5 of
        // md5(uid), md5 of the key, the version name and the timestamp joined in that order, so
        // the server can recompute it from the same fields.
        val event = { event: Int ->
            activity.runOnUiThread {
                val time = System.currentTimeMillis()
                val sign = MessageDigestUtil.md5(MessageDigestUtil.md5(uid) + MessageDigestUtil.md5(API_PWDKEY_STRING_1) + Env.versionName + time)
                API.get<Service>()
                    .adEvent(logId, event, time, sign, 2)
                    .asResult {  }
            }
        }

        rewardVideoAD= RewardVideoAD(activity, "YOUR_GDT_APP_ID", codeId,
            object: RewardVideoADListener {
                override fun onADExpose() {
                    XLog.e("Tencent ad onADExpose")
                    event(EVENT_SHOWN)
                }

                override fun onADShow() {
                    XLog.e("Tencent ad onADShow")
                }

                override fun onADClick() {
                    XLog.e("Tencent ad onADClick")
                    event(EVENT_CLICKED)
            }

                // The result is set to ok before the request, so a later onADClose reports ok even
                // if the post fails. The full JSON payload goes as extra, signed over the salt,
                // log id and timestamp.
                override fun onReward(map: MutableMap<String, Any>?) {
                    XLog.e("Tencent ad onReward")
                    result = RESULT_OK
                    activity.runOnUiThread {
                    val time = System.currentTimeMillis()
                    val sign = MessageDigestUtil.md5("YOUR_SIGN_SALT" + logId + time)
                    API.get<Service>()
                        .adResult(logId, 1, json.toString(), time, sign)
                        .asResult { }
                }
                }

                override fun onADLoad() {
                    XLog.e("Tencent ad onADLoad")
                    // Shows the ad as soon as it loads, on the same activity that created it.
                    rewardVideoAD.showAD(activity)
                }

                override fun onADClose() {
                    XLog.e("Tencent ad onADClose")
                    callback(AdResultInfo(result, json.toString()))
                }

                override fun onVideoCached() {
                    XLog.e("Tencent ad onVideoCached")
                }

                override fun onVideoComplete() {
                    XLog.e("Tencent ad onVideoComplete")
                }

                // An error ends the flow: the callback receives the error result together with the
                // same payload that a close would carry.
                override fun onError(error: AdError?) {
                    result = RESULT_ERROR
                    XLog.e("Tencent ad onError ====>"+error!!.errorCode+" "+error.errorMsg)
                    callback(AdResultInfo(result, json.toString()))
                }

            }, true)
            rewardVideoAD.loadAD()
    }

    /**
     * Form-encoded POST endpoints; this object never reads their responses, and adEvent is always
     * sent with adPlatform 2.
     */
    interface Service {

        @FormUrlEncoded
        @POST("v3/ad/event")
        fun adEvent(
            @Field("adLogId") logId: String,
            @Field("event") event: Int,
            @Field("timestamp") timestamp: Long,
            @Field("sign") sign: String,
            @Field("adPlatform") adPlatform:Int
        ): Call<Any>

        @FormUrlEncoded
        @POST("v3/server/addoneylh")
        fun adResult(
            @Field("adLogId") logId: String,
            @Field("result") result: Int,
            @Field("extra") extra: String,
            @Field("timestamp") timestamp: Long,
            @Field("ylhsign") sign: String
        ): Call<Any>

    }
}
