/*
 * Requests an ad configuration from the server, plays a reward ad on the platform that the
 * response names, and then reports the award back to the server. loadAdResult fetches AdInfo
 * through Service.ppxAdIdVideo. An ad_platform of 1 routes to TTAd, 2 routes to TencentAd, and any
 * other value does nothing. When the ad callback ends with "ok" or "verify-failed", showResult
 * posts the adLogId and the callback's extra to adv/awardSubsidy.
 */
package me.dradalin.framework.util

import androidx.appcompat.app.AppCompatActivity
import me.dradalin.framework.data.AdInfo
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object AdUtil {

    interface Service {
        @GET("adv/advertise")
        fun ppxAdIdVideo(@Query("adType") adType: Int, @Query("giftId") giftId: Int? = 0, @Query("ylh_fail") tencentFail: Int? = 0): Call<AdInfo>

        @FormUrlEncoded
        @POST("adv/awardSubsidy")
        fun adAwardSubsidy(@Field("adType") adType: Int, @Field("adLogId") adLogId: String, @Field("extra") extra: String): Call<Any>
    }

    /**
     * tencentFail defaults to 0 and is sent as the ylh_fail query parameter; the retry path sets
     * it to 1.
     */
    fun loadAdResult(context: AppCompatActivity, adType: Int, data: String, tencentFail: Int? = 0) {
        API.get<Service>().ppxAdIdVideo(adType, tencentFail = tencentFail).asResult(context) { ppxAdInfo ->
            if (ppxAdInfo.ad_platform == 1) {
                TTAd.showRewardAd(
                    context,
                    ppxAdInfo.adLogId,
                    ppxAdInfo.adIdVideo.toString(),
                    ppxAdInfo.adType
                ) {
                    // "verify-failed" still triggers the award call. Any other result ends the
                    // flow without contacting the server again.
                    if (it.result == "ok" || it.result == "verify-failed") {
                        showResult(context, ppxAdInfo.adType, ppxAdInfo.adLogId, it.extra, "+$data")
                    }
                }
            } else if (ppxAdInfo.ad_platform == 2) {
                TencentAd.showRewardAd(
                    context,
                    ppxAdInfo.adLogId,
                    ppxAdInfo.adIdVideo.toString(),
                    ppxAdInfo.adType
                ) {
                    // retry once the Tencent ad fails, telling the server about the failure
                    if (it.result == "error") {
                        // The retry reuses the caller's adType, not the one the server returned,
                        // and the server may answer with a different platform.
                        loadAdResult(context, adType, data, 1)
                    } else if (it.result == "ok" || it.result == "verify-failed") {
                        showResult(context, ppxAdInfo.adType, ppxAdInfo.adLogId, it.extra, "+$data")
                    }
                }
            }
        }
    }

    /**
     * The success block is empty, so the response body is discarded.
     */
    fun showResult(context: AppCompatActivity, type: Int, adLogId: String, extra: String, title: String) {
        API.get<Service>().adAwardSubsidy(type, adLogId, extra).asResult(context) {
        }
    }
}
