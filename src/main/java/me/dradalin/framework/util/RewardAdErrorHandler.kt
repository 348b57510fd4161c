/*
 * Handles a failed reward-video ad: logs the result, passes it with the serialized extra JSON to
 * the callback, then toasts a retry hint.
 */
package me.dradalin.framework.util

import android.content.Context

import com.elvishew.xlog.XLog

import ezy.handy.extension.toast

import me.dradalin.framework.data.AdResultInfo

import org.json.JSONObject

internal fun onRewardAdError(
    activity: Context,
    result: String,
    extra: JSONObject,
    callback: (AdResultInfo) -> Unit,
)  {
    XLog.e("rewardVideoAd error ===> $result")

    // 广告加载失败，回调结果
    callback(AdResultInfo(result, extra.toString()))

    activity.toast("视频正在准备中，请稍后再试")


}
