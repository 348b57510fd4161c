/*
 * Turns the ad SDK's reward-video callbacks into events on a shared TouTiaoRewardAdListener,
 * logging each one. Show is reported as EVENT_LOAD, and bar click, close and completion map to
 * their own events. Errors, skips and reward verification are only logged. Close also ends the
 * flow by calling the listener's callback with 1.
 */
package me.dradalin.framework.util

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.elvishew.xlog.XLog

class TouTiaoRewardInteractionListener constructor(
        private val listener: TouTiaoRewardAdListener
) : TTRewardVideoAd.RewardAdInteractionListener {

    override fun onAdShow() {
        XLog.e("rewardVideoAd show")
        listener.onEventNew(TouTiaoAd.EVENT_LOAD)
    }

    override fun onAdVideoBarClick() {
        XLog.e("rewardVideoAd bar click")
        listener.onEventNew(TouTiaoAd.EVENT_CLICK)
    }

    override fun onAdClose() {
        // The listener's isClosed flag drops repeated close callbacks, so the close event and
        // callback(1, "") fire at most once per listener.
        if (listener.isClosed) {
            return
        }
        XLog.e("rewardVideoAd close")
        listener.isClosed = true
        listener.onEventNew(TouTiaoAd.EVENT_CLOSE)
        listener.callback(1, "")
    }

    //视频播放完成回调
    override fun onVideoComplete() {
        XLog.e("rewardVideoAd complete")
        listener.onEventNew(TouTiaoAd.EVENT_COMPLETE)
    }

    override fun onVideoError() {
        XLog.e("rewardVideoAd error")
    }

    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?) {
        XLog.e("TTAd Video verify:" + rewardVerify + ", amount:" + rewardAmount + ", name:" + rewardName + " , code:" + code + " , msg:" + msg);
    }

    override fun onSkippedVideo() {
        XLog.e("onSkippedVideo skipped")
    }

}
