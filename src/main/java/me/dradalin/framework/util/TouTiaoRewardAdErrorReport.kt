/*
 * When run, sends a reward-ad failure report for the listener's log id to the ad service.
 */
package me.dradalin.framework.util

import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API

class TouTiaoRewardAdErrorReport(
        private val listener: TouTiaoRewardAdListener,
        private val code: Int,
        private val message: String
) : Runnable {
    override fun run() {
        // The message joins code id, error code and message with pipes, e.g. "id|3|timeout"; the
        // empty result handler ignores the reply.
        API.get(null, TouTiaoAd.Service::class.java)
                .adEventError(listener.logId, listener.codeId + "|" + code + "|" + message).asResult {
                }
    }

}
