/*
 * Asks the server for a rewarded video ad slot, passing the game's data and extra strings. The
 * reply goes to a PlayVideoAdvertCallback built with this task, with the activity supplied to
 * asResult.
 */
package com.velvenia.heroescamp

import androidx.appcompat.app.AppCompatActivity
import com.velvenia.heroescamp.api.AppService
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API

// 播放视频广告
class PlayVideoAdvertTask(
    val activity: AppCompatActivity,
    private val data: String,
    private val extra: String,
) {
    fun run() {
        API.get<AppService>()
            .playVideoAdvert(data, extra)
            .asResult(activity = activity, onSuccess = PlayVideoAdvertCallback(this))
    }
}
