/*
 * Loads a reward video ad and shows it once loaded, adding a download bar, an interaction listener
 * built from this object, and a download listener that passes events to onEventNew. On load
 * failure it logs, calls callback, and posts an error report to the UI thread.
 */
package me.dradalin.framework.util

import android.app.Activity

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.elvishew.xlog.XLog

class TouTiaoRewardAdListener internal constructor(
    private val touTiaoAd: TouTiaoAd,
    internal val callback: (Int, String) -> Unit,
    private val activity: Activity,
    internal val logId: String,
    internal val codeId: String,
    internal val onEventNew: (event: String) -> Unit,
) : TTAdNative.RewardVideoAdListener {

    var isClosed = false
    /**
     * Starts as "unknown"; onError logs its current value.
     */
    var result: String = "unknown"

    override fun onError(code: Int, message: String) {
        XLog.e("rewardVideoAd [${code}]${message}")
        XLog.e("rewardVideoAd error ===> $result")
        // The callback gets 0 rather than the SDK error code, which only the error report
        // receives.
        callback(0, message)
        activity.runOnUiThread(TouTiaoRewardAdErrorReport(this, code, message))

    }

    override fun onRewardVideoCached() {
        XLog.e("rewardVideoAd video cached")
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        XLog.e("rewardVideoAd loaded")

        ad.setShowDownLoadBar(true)
        ad.setRewardAdInteractionListener(TouTiaoRewardInteractionListener(this))
        ad.setDownloadListener(TouTiaoAd.DefaultDownloadListener(onEventNew))
        ad.showRewardVideoAd(activity)


    }


}
