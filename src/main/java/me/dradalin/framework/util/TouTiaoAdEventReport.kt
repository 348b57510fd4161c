package me.dradalin.framework.util

import android.annotation.SuppressLint
import android.app.Activity

import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API

@SuppressLint("CheckResult")
internal class TouTiaoAdEventReport(private val activity: Activity, private val logId: String) : (String) -> Unit {
    override fun invoke(event: String) {
        // Reports the ad event to the server from the UI thread; the result is ignored
        activity.runOnUiThread {
            API.get(null, TouTiaoAd.Service::class.java).adEvent(logId, event).asResult {}
        }
    }
}
