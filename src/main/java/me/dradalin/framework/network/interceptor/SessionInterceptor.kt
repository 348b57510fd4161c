/*
 * Adds client identification headers to each request before passing it on. Device-Id, Android-Id
 * and the push client id are sent only once the privacy policy is agreed. "test-encrypt" is "1"
 * unless the "canCatch" preference is true, which makes NewSignInterceptor sign without
 * encrypting. A bearer token is added when Session reports authorization.
 */
package me.dradalin.framework.network.interceptor

import android.content.Context

import com.igexin.sdk.PushManager

import me.dradalin.framework.Env
import me.dradalin.framework.UserData
import me.dradalin.framework.network.Session
import me.dradalin.framework.util.Prefs

import okhttp3.Interceptor
import okhttp3.Response

class SessionInterceptor(val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.request().newBuilder().run {
        addHeader("User-Agent", Env.userAgent)
        addHeader("Channel", Env.channel)
        // isAgreedPrivacyPolicy must already hold a value, since !! throws on null.
        if (UserData.isAgreedPrivacyPolicy.value!!) {
            addHeader("Device-Id", Env.deviceId)
            addHeader("Android-Id", Env.androidId)
            // A null or blank push client id adds no gtCid header.
            PushManager.getInstance().getClientid(context)?.let {
                if (it.isNotBlank()) {
                    addHeader("gtCid", it)
                }
            }
        }
        // The default is false, so an unset preference sends "1".
        if (Prefs.get("canCatch", false).not()) {
            addHeader("test-encrypt", "1")

        } else {
            addHeader("test-encrypt", "0")
        }

        if (Session.isAuthorized()) {
            addHeader("Authorization", "Bearer ${Session.token?.accessToken}")
        }
        chain.proceed(build())
    }
}
