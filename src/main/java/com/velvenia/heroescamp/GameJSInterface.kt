/*
 * Exposes static entry points that the Cocos2d-x game script calls into native code, plus a few
 * WebView @JavascriptInterface methods. Nearly every call looks up Env.foregroundActivity and does
 * nothing when no activity is in front. Results go back to the game in one of two ways:
 * cocosGetVersion returns a value directly, and getTokenValue evaluates script through
 * Cocos2dxJavascriptJavaBridge. Sharing, ads and requests run as task objects inside the
 * activity's lifecycleScope, so they are cancelled when that activity is destroyed.
 */
package com.velvenia.heroescamp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.elvishew.xlog.XLog
import com.velvenia.heroescamp.alipay.AliAuth
import com.velvenia.heroescamp.data.GameToken
import com.squareup.moshi.Moshi
import com.tencent.bugly.beta.Beta
import ezy.arch.router.Router
import ezy.handy.extension.toast
import ezy.sdk3rd.social.PaymentSDK
import ezy.sdk3rd.social.sdk.OnCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.dradalin.framework.Env
import me.dradalin.framework.extenstion.setPrimaryClip
import me.dradalin.framework.network.Session
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import java.net.URLDecoder
import java.net.URLEncoder

// Escapes a value for use inside a single-quoted JS string literal
internal fun String.escapeForJs(): String =
    replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")

/**
 * Holds no instance state; all behaviour lives in the companion object so the bridge can reach it
 * as static methods.
 */
class GameJSInterface {

    companion object {
        @JvmStatic
        fun copyWithStr(text: String) {
            XLog.e("调用了原生的copyWithStr===" + text)
            Env.foregroundActivity?.run {
                // The clipboard write and the toast are posted to the UI thread because the bridge
                // may call in on another thread.
                runOnUiThread {
                    setPrimaryClip(text)
                    toast("复制成功")
                }
            }
        }

        @JvmStatic
        fun jumpLoginPage() {
            XLog.e("调用了原生的jumpLoginPage")
            Env.foregroundActivity?.run {
                XLog.e("原生-----------${this}")
                // Navigation goes through the router's named "login" route, started from whichever
                // activity is currently in front.
                Router.of("login").go(this)
            }
        }

        @JvmStatic
        fun helpOfTheService() {
            XLog.e("调用了原生的helpOfTheService")
            Env.foregroundActivity?.run {
                Router.of("online/custom").go(this)
            }
        }

        @JvmStatic
        fun getTokenValue() {
            XLog.e("调用了原生的getTokenValue----->")


           // When no session is authorized, nothing is evaluated and the game's loginSuc is never
           // called.
           if (Session.isAuthorized()) {
                val gameToken = GameToken(
                    userAgent = Env.userAgent,
                    did = Env.deviceId,
                    uid = Session.uid.value,
                    token = Session.token?.accessToken.toString(),
                    serverDebug = BuildConfig.FLAVOR == "dev",
                )

                // The token is serialized to JSON by Moshi and escaped with escapeForJs, so the
                // whole object reaches loginSuc as one single-quoted string argument. For example,
                // a value containing O'Neil arrives as O\'Neil and does not end the literal early.
                Cocos2dxJavascriptJavaBridge.evalString("loginSuc('" + Moshi.Builder().build().adapter(GameToken::class.java).toJson(gameToken).escapeForJs() + "')");

            }
        }

        @JvmStatic
        fun cocosGetVersion(): String {
            XLog.e("调用了原生的cocosGetVersion")
            // Returned synchronously, so the script receives the version name as the call's return
            // value.
            return Env.versionName
        }

        @JvmStatic
        fun pushH5Page(url: String?, type: String) {
            XLog.e("调用了原生的pushH5Page===$url===$type")
            if (null != url) {
                Env.foregroundActivity?.run {
                    // Only "0" and "1" are handled; any other type is ignored.
                    when(type){
                        "0" -> {
                            val encodeUrl = URLEncoder.encode(url, "utf-8")
                            Router.of("web?url=" + encodeUrl).go(this)
                        }
                        "1" -> {
                            // Opens the URL in an external browser. If no activity can handle it,
                            // the resulting exception is caught and only printed.
                            try {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

        @JvmStatic
        fun buyThingsWithMethod(payType: String, payOrderId: String, data: String) {
            XLog.e("调用了原生的buyThingsWithMethod===$payType===$payOrderId===$data")
            Env.foregroundActivity?.run {
                // Only "1" selects wxpay; every other value, including an empty string, selects
                // alipay.
                val type = if (payType == "1") "wxpay" else "alipay"
                // Payment outcomes are only logged here, and no result is sent back to the game
                // from these callbacks.
                PaymentSDK.pay(this as AppCompatActivity, type, data, object : OnCallback<String> {
                    override fun onSucceed(activity: Activity?, data: String?) {
                        XLog.e("支付---onSucceed-->$data")
                    }

                    override fun onFailed(activity: Activity, code: Int, msg: String?) {
                        XLog.e("支付---onFailed-->$code===$msg")
                    }

                    override fun onStarted(activity: Activity?) {
                        XLog.e("支付---${payType}---onStarted-->")
                    }

                    override fun onCompleted(activity: Activity?) {
                        XLog.e("支付---onCompleted-->")
                    }
                })
            }
        }

        @JvmStatic
        fun shareWithFriends(type: String, roleId: String) {
            XLog.e("调用了原生的shareWithFriends===$type===$roleId")
            Env.foregroundActivity?.run {
                (this as? AppCompatActivity)?.apply {
                    lifecycleScope.launch {
                        ShareWithFriendsTask(this@apply, type, roleId).run()
                    }
                }
            }



        }

        @JvmStatic
        fun playVideoAdvert(data: String, extra: String) {
            XLog.e("调用了原生的playVideoAdvert===$data===$extra")


            Env.foregroundActivity?.run {
                (this as? AppCompatActivity)?.apply {
                    lifecycleScope.launch {
                        // The activity, data and extra are passed through unchanged; the task owns
                        // all ad playback.
                        PlayVideoAdvertTask(this@apply, data, extra).run()
                    }
                }
            }

        }

        @JvmStatic
        fun requestWithUrl(url: String, data: String, urlId: String) {
            // replaceFirst removes the first "/" wherever it occurs, and then the string is
            // percent-decoded. For example, "/api%2Fuser" becomes "api%2Fuser" and then
            // "api/user". Note that URLDecoder also turns + into a space.
            val decodeUrl = URLDecoder.decode(url.replaceFirst("/", "", false), "UTF-8")
            XLog.e("调用了原生的requestWithUrl===$decodeUrl===$data===$urlId==========${Env.foregroundActivity}")
            Env.foregroundActivity?.run {
                (this as? AppCompatActivity)?.apply {
                    lifecycleScope.launch {
                        // The decoded path, the request body and urlId all go to
                        // RequestWithUrlTask, which carries urlId so the request can be
                        // identified.
                        RequestWithUrlTask(this@apply, decodeUrl, data, urlId).run()
                    }
                }
            }
        }

        @JvmStatic
        fun realnameAuth(type: String) {
            XLog.e("调用了原生的realnameAuth===$type")
            Env.foregroundActivity?.run {
                (this as? AppCompatActivity)?.apply {
                    // AliAuth receives this activity and the raw type string without any checks.
                    AliAuth.start(this, type)
                }
            }
        }

        @JvmStatic
        fun checkUpgrade() {
            XLog.e("调用了原生的checkUpgrade===")
            Beta.checkUpgrade(true, false) //手动检查更新
        }

        @JavascriptInterface
        fun back() {
            Env.foregroundActivity?.run {
                runOnUiThread {
                    onBackPressed()
                }  //回退
            }
        }

        @JavascriptInterface
        fun close() {

        }

        @JavascriptInterface
        fun setStatusBarDarkFont(darkFont: Boolean) {

        }

        @JavascriptInterface
        fun setStatusBarColor(color: String) {

        }

        @JavascriptInterface
        fun showBannerAdvert() {

        }

        @JavascriptInterface
        fun hideBannerAdvert() {

        }

        @JavascriptInterface
        fun saveData(data: String) {

        }

        @JavascriptInterface
        fun sign(method: String, uri: String, hashBody: String) {

        }

        @JavascriptInterface
        fun getDeviceId(callback: String) {

        }

        @JavascriptInterface
        fun getUserId(callback: String) {

        }

        @JavascriptInterface
        fun getAuthCode(appId: String, callback: String) {

        }
    }
}
