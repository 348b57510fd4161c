/*
 * Implemented as a function from an Int event code, this class sends the event to the ad-event
 * endpoint with the log id, a timestamp and an MD5 signature built from the user id, a fixed
 * string and the app version.
 */
package me.dradalin.framework.util

import androidx.appcompat.app.AppCompatActivity

import me.dradalin.framework.Env
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API

class TTAdEventReport(
    private val activity: AppCompatActivity,
    private val uid: String,
    private val logId: String
) : (Int) -> Unit {

    override fun invoke(event: Int) {
        activity.runOnUiThread {
            val ts = System.currentTimeMillis()

            // The same ts is both hashed here and sent with the request.
            val sign = MessageDigestUtil.md5(
                MessageDigestUtil.md5(uid) +
                        MessageDigestUtil.md5("YOUR_SIGN_SALT") +
                        Env.versionName +
                        ts
            )

            // The block passed to asResult is empty, so nothing is done with the response.
            API.get(null, TTAd.Service::class.java).adEvent(logId, event, ts, sign).asResult {  }
        }
    }

}
