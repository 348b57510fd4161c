package com.velvenia.heroescamp

import me.dradalin.framework.data.AdInfo
import me.dradalin.framework.data.ResponseData
import me.dradalin.framework.util.TouTiaoAd
import me.dradalin.framework.util.YLHAd

class PlayVideoAdvertCallback(private val task: PlayVideoAdvertTask) :
    (ResponseData<AdInfo>) -> Unit {
    override fun invoke(it: ResponseData<AdInfo>) {
        task.activity.runOnUiThread(object : Runnable {
            override fun run() {

                when (it.data.type) {
                    "1" -> {
                        TouTiaoAd.showRewardAd(
                            activity = task.activity,
                            logId = it.data.logId,
                            codeId = it.data.codeId,
                            extraData = it.data.extra,
                            callback = TouTiaoRewardCallback(PlayVideoAdvertResult(it))
                        )
                    }
                    "2" -> {
                        YLHAd.showRewardAd(
                            activity = task.activity,
                            logId = it.data.logId,
                            codeId = it.data.codeId,
                            data = it.data.extra,
                            callback = YlhRewardCallback(PlayVideoAdvertResult(it))
                        )
                    }
                }
            }
        })
    }

}
