/*
 * Exposes native functions to JavaScript in a WebView through @JavascriptInterface. Getters hand
 * the page the device id, access token, uid and the API_BASE_URL manifest metadata. Other methods
 * check installed apps, sign requests, route, go back or finish the activity, show a reward ad and
 * share images or posters. Work that touches the UI is posted with runOnUiThread, and asynchronous
 * work runs in the activity's lifecycleScope.
 */
package me.dradalin.framework.webview

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import ezy.arch.router.Router
import ezy.handy.extension.meta
import ezy.sdk3rd.social.ShareSDK
import ezy.sdk3rd.social.share.media.MoImage
import ezy.ui.systemui.SystemUI
import ezy.ui.widget.poster.Poster
import java.net.URI
import java.net.URISyntaxException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.dradalin.framework.Env
import me.dradalin.framework.UserData
import me.dradalin.framework.network.HttpUtil
import me.dradalin.framework.network.Session
import me.dradalin.framework.util.ImageTool
import me.dradalin.framework.util.Posters
import me.dradalin.framework.util.TTAd

/**
 * web is only used to evaluate the ad callback in playVideoAd, so pass the WebView that shows the
 * page.
 */
open class BasicJSInterface(private val activity: FragmentActivity, private val web: WebView = WebView(activity)) {

    @JavascriptInterface
    fun getDeviceId(): String {
        return Env.deviceId
    }

    @JavascriptInterface
    fun getToken(): String? {
        return Session.token?.accessToken
    }

    @JavascriptInterface
    fun getUid(): String? {
        return UserData.value.uid
    }

    @JavascriptInterface
    fun getBaseUrl(): String? {
        return activity.meta("API_BASE_URL")
    }

    @JavascriptInterface
    fun canGo(url: String): Boolean {
        try {
            val action = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val list = activity.packageManager.queryIntentActivities(action, PackageManager.MATCH_DEFAULT_ONLY)
            // True when at least one activity resolves the VIEW intent; MATCH_DEFAULT_ONLY keeps
            // only activities that accept CATEGORY_DEFAULT.
            return !list.isNullOrEmpty()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    @JavascriptInterface
    fun isInstalled(applicationId: String): Boolean {
        try {
            // An uninstalled package throws NameNotFoundException, which the catch turns into
            // false.
            val pi = activity.packageManager.getPackageInfo(applicationId, 0)
                ?: return false
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    @JavascriptInterface
    @Throws(URISyntaxException::class)
    fun sign(method: String, uri: String, hashBody: String): String {
        // A malformed uri makes URI() throw URISyntaxException; the key comes from Env.apiKey, not
        // from the page.
        return HttpUtil.sign(Env.apiKey, method, URI(uri), hashBody)
    }

    @JavascriptInterface
    fun go(url: String?) {
        // A null url is ignored.
        if (null != url) Router.of(url).go(activity)
    }

    @JavascriptInterface
    fun back() {
        activity.runOnUiThread { activity.onBackPressed() }
    }

    @JavascriptInterface
    fun close() {
        activity.finish()
    }

    @JavascriptInterface
    fun setStatusBarDarkFont(darkFont: String) {
        // Only the exact string "1" asks for dark font; "0", "true" or anything else passes false.
        activity.runOnUiThread { SystemUI.statusBar(activity).dark(darkFont == "1") }
    }

    @JavascriptInterface
    fun playVideoAd(logId: String, adId: String, callback: String) {
        activity.runOnUiThread {
            // The cast throws if the activity is not an AppCompatActivity. When the ad finishes,
            // the page function named by callback runs with '0', so "onAd" becomes onAd('0').
            TTAd.showRewardAd(activity as AppCompatActivity, logId, adId, 0) {
                web.evaluateJavascript("$callback('0')") { }
            }
        }
    }

    @JavascriptInterface
    fun shareImage(type: String, image: String) {
        activity.lifecycleScope.launch {
            // The blocking get() runs on the IO dispatcher; any load failure ends the coroutine
            // without sharing.
            val bitmap = try {
                withContext(Dispatchers.IO) {
                    Glide.with(activity).asBitmap().load(image).submit().get()
                }
            } catch (e: Exception) {
                return@launch
            }
            // Compresses to JPEG with a limit of 300 * 1024 = 307,200.
            val bs = ImageTool.compressCircularly(bitmap, 300 * 1024, Bitmap.CompressFormat.JPEG)
            ShareSDK.make(activity, MoImage(bs)).share(type)
        }
    }

    @JavascriptInterface
    fun sharePoster(type: String, poster: String, qrcode: String, title: String, desc: String) {
        activity.lifecycleScope.launch {
            Poster().load(Posters.make(poster, UserData.value.avatar, title, desc, qrcode)) {
                // A null bitmap from the poster skips the share.
                it.asBitmap()?.run {
                    ShareSDK.make(activity, MoImage(ImageTool.compressCircularly(this, 300 * 1024, Bitmap.CompressFormat.JPEG))).share(type)
                }
            }
        }
    }
}
