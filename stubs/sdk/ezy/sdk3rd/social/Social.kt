// Stand-in for the ezy.sdk3rd.social sign-in/pay/share library (not served by any registry): only the members this app calls.
package ezy.sdk3rd.social

import android.app.Activity
import ezy.sdk3rd.social.sdk.OnCallback
import ezy.sdk3rd.social.share.media.MoImage
import java.util.Collections
import java.util.UUID

object PlatformConfig {
    var weixinAppId: String? = null
        private set
    var paymentsEnabled = false
        private set

    @JvmStatic
    fun useWeixin(appId: String) {
        weixinAppId = appId
    }

    @JvmStatic
    fun usePayments() {
        paymentsEnabled = true
    }
}

/** WeChat sign-in: WeChat cannot be reached here, so each call grants a fresh auth code, as "code|<code>". */
object AuthorizeSDK {
    @JvmStatic
    fun authorize(activity: Activity, platform: String, callback: (String) -> Unit) {
        callback("code|" + UUID.randomUUID().toString().replace("-", ""))
    }
}

/** Payment: no pay service can be reached here, so every order stays unpaid. */
object PaymentSDK {
    const val CODE_UNPAID = -1

    @JvmStatic
    fun pay(activity: Activity, type: String, data: String, callback: OnCallback<String>) {
        callback.onStarted(activity)
        callback.onFailed(activity, CODE_UNPAID, "$type: payment is not available")
        callback.onCompleted(activity)
    }
}

/** Share: nothing leaves the device here; each share is recorded in [shares] (tests read and clear it) and succeeds. */
object ShareSDK {
    class Shared(val platform: String, val jpeg: ByteArray, val activity: Activity)

    @JvmField
    val shares: MutableList<Shared> = Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun make(activity: Activity, image: MoImage) = Request(activity, image)

    class Request(private val activity: Activity, private val image: MoImage) {
        @JvmOverloads
        fun share(platform: String, callback: OnCallback<String>? = null) {
            callback?.onStarted(activity)
            shares.add(Shared(platform, image.data, activity))
            callback?.onSucceed(activity, platform)
            callback?.onCompleted(activity)
        }
    }
}
