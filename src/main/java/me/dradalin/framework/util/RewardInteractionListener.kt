/*
 * Reacts to a loaded reward video's playback events and reports the outcome through the
 * ShowRewardAdListener that created it. Show and bar-click events are forwarded as event codes.
 * onRewardVerify writes "ok" or "verify-failed" into the listener's shared result field and posts
 * feedback to the UI thread. onAdClose waits, once the activity is resumed, for that field to
 * leave "unknown" before passing it to the callback.
 */
package me.dradalin.framework.util

import androidx.lifecycle.lifecycleScope

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.elvishew.xlog.XLog

import ezy.handy.extension.confirm
import ezy.handy.extension.dialog
import ezy.handy.extension.toast

import kotlinx.coroutines.delay

import me.dradalin.framework.data.AdResultInfo

class RewardInteractionListener(
    private val listener: ShowRewardAdListener
) : TTRewardVideoAd.RewardAdInteractionListener {

    override fun onAdShow() {
        XLog.d("rewardVideoAd show")
        listener.onEvent(TTAd.EVENT_SHOWN)
    }

    override fun onAdVideoBarClick() {
        XLog.d("rewardVideoAd bar click")
        listener.onEvent(TTAd.EVENT_CLICKED)
    }

    override fun onAdClose() {
        // The shared isClosed flag lets the close path run only once per listener, even if the SDK
        // reports the close again.
        if (listener.isClosed) return
        XLog.d("rewardVideoAd close")
        listener.isClosed = true

        listener.activity.lifecycleScope.launchWhenResumed {
            // Wait up to 10 seconds for the reward verification result before reporting it
            var index = 10
            XLog.e("rewardVideoAd close ===> $index, ${listener.result}")
            // Index starts at 10 and each pass waits one second before decrementing. A result that
            // arrives after about 3 s ends the loop at index 7. One that never arrives stops the
            // loop at 0, and the callback then receives "unknown".
            while(listener.result == "unknown" && index > 0) {
                delay(1000)
                XLog.e("rewardVideoAd close ===> ${--index}, ${listener.result}")
            }
            listener.callback(AdResultInfo(result = listener.result, extra = listener.extra.toString()))
            // a verified reward closes the activity, once the result has reached the caller
            if (listener.result == "ok") listener.activity.finish()
        }
    }

    override fun onVideoComplete() {
        XLog.d("rewardVideoAd complete")
    }

    override fun onVideoError() {
        XLog.d("rewardVideoAd error")
    }

    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, message: String?) {
        XLog.d("rewardVideoAd verify:$rewardVerify, amount:$rewardAmount, name:$rewardName")

        // This is the value the close coroutine polls; any result other than "unknown" ends its
        // wait.
        listener.result = if (rewardVerify) "ok" else "verify-failed"

        // The toast and dialog are run through runOnUiThread so they are shown on the activity's
        // main thread.
        listener.activity.runOnUiThread {
            if (rewardVerify) {
                listener.activity.toast("任务已完成")
            } else {
                listener.activity.toast("广告播放失败")
            }
            if (!rewardVerify) {
                // both buttons only dismiss the dialog
                listener.activity.dialog("广告播放失败").confirm("重新播放", "返回")
            }
        }
    }

    override fun onSkippedVideo() {
        XLog.d("onSkippedVideo skipped")
    }
}
