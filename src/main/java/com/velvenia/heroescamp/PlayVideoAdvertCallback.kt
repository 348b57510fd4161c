/*
 * Takes an ad-info response, moves to the UI thread of the task's activity and shows a rewarded
 * video through TouTiaoAd or YLHAd depending on the response's type. Both paths wrap the same
 * response in a PlayVideoAdvertResult, which their reward callback receives.
 */
package com.velvenia.heroescamp

import me.dradalin.framework.data.AdInfo
import me.dradalin.framework.data.ResponseData
import me.dradalin.framework.util.TouTiaoAd
import me.dradalin.framework.util.YLHAd

class PlayVideoAdvertCallback(private val task: PlayVideoAdvertTask) :
    (ResponseData<AdInfo>) -> Unit {
    override fun invoke(response: ResponseData<AdInfo>) {
        // The SDK call is posted to the activity's main thread, so this callback can be invoked
        // from a background thread.
        task.activity.runOnUiThread(object : Runnable {
            override fun run() {

                // Any type other than "1" or "2" matches no branch, so nothing is shown and no
                // result is created.
                when (response.data.type) {
                    "1" -> {
                        TouTiaoAd.showRewardAd(
                            activity = task.activity,
                            logId = response.data.logId,
                            codeId = response.data.codeId,
                            extraData = response.data.extra,
                            callback = TouTiaoRewardCallback(PlayVideoAdvertResult(response))
                        )
                    }
                    "2" -> {
                        // This branch passes the same fields as the "1" branch, but this helper
                        // takes the extra payload as data.
                        YLHAd.showRewardAd(
                            activity = task.activity,
                            logId = response.data.logId,
                            codeId = response.data.codeId,
                            data = response.data.extra,
                            callback = YlhRewardCallback(PlayVideoAdvertResult(response))
                        )
                    }
                }
            }
        })
    }

}
