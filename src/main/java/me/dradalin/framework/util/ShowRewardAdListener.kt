/*
 * Receives the load result of a reward video request. On load, it attaches a
 * RewardInteractionListener and a download listener, then shows the ad in the activity. On error,
 * it reports "error" through the callback once the activity is resumed. Its isClosed and result
 * fields are state shared with RewardInteractionListener, which writes and reads them.
 */
package me.dradalin.framework.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.elvishew.xlog.XLog

import me.dradalin.framework.data.AdResultInfo

import org.json.JSONObject

class ShowRewardAdListener(
    private val ttAd: TTAd,
    val activity: AppCompatActivity,
    val callback: (AdResultInfo) -> Unit,
    val extra: JSONObject,
    val onEvent: (Int) -> Unit,
) : TTAdNative.RewardVideoAdListener {

    var isClosed = false
    /**
     * "unknown" means no verification has arrived yet; RewardInteractionListener replaces it and
     * polls it on close.
     */
    var result = "unknown"

    override fun onError(code: Int, message: String) {
        XLog.d("rewardVideoAd [$code]$message")

        activity.lifecycleScope.launchWhenResumed {
            callback(AdResultInfo(result = "error", extra = extra.toString()))
        }
    }

    override fun onRewardVideoCached() {
        XLog.d("rewardVideoAd video cached")
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        XLog.d("rewardVideoAd loaded")

        ad.setShowDownLoadBar(true)
        ad.setRewardAdInteractionListener(RewardInteractionListener(this))
        ad.setDownloadListener(TTAd.DefaultDownloadListener(onEvent))
        ad.showRewardVideoAd(activity)
    }

}
