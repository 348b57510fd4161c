/*
 * Tests the bridge that WebActivity registers as "GOD" with a page from the dev server. It covers
 * the values the page reads, package checks, request signing, navigation, the status bar and
 * video-ad callbacks. Every bridge call goes through js, which runs it on its own thread, as a
 * page's calls do. The bridge extension and js are also used by the share tests. Tests must call
 * god() before using `web`.
 */
package me.dradalin.framework.webview

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.WebActivity
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.login.LoginByPhoneActivity
import com.velvenia.heroescamp.nextActivity
import com.velvenia.heroescamp.openWeb
import com.velvenia.heroescamp.signIn
import com.velvenia.heroescamp.webView
import devserver.GameServer
import kotlin.concurrent.thread
import me.dradalin.framework.Env
import me.dradalin.framework.UserData
import me.dradalin.framework.network.Session
import me.dradalin.framework.util.MessageDigestUtil
import me.dradalin.framework.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bridge object WebActivity registered as "GOD". */
internal val WebActivity.bridge get() = shadowOf(webView).getJavascriptInterface("GOD") as BasicJSInterface

/** Calls the bridge as the page does: on a thread of its own (the JavaBridge thread). */
internal fun <T> js(call: () -> T): T {
    // Written on the worker thread; join makes it visible here.
    var result: Result<T>? = null
    thread { result = runCatching(call) }.join()
    // Rethrows a bridge exception on the test thread so the test fails with it.
    return result!!.getOrThrow()
}

@RunWith(RobolectricTestRunner::class)
class BasicJSInterfaceTest {
    @get:Rule val app = AppRule()

    /**
     * Set by god(); reading it first throws.
     */
    private lateinit var web: WebActivity
    private val page get() = GameServer.baseUrl() + "files/page.html"

    private fun god() = openWeb(page).get().let { web = it; it.bridge }

    @Test
    fun pageReadsDeviceTokenUserAndBaseUrl() {
        signIn()
        val god = god()
        // The list keeps the four getters in order, so a swapped value fails with both shown.
        assertEquals(listOf(Env.deviceId, Session.token!!.accessToken, UserData.value.uid, GameServer.baseUrl()),
            js { listOf(god.getDeviceId(), god.getToken(), god.getUid(), god.getBaseUrl()) })
    }

    @Test
    fun canGoAndIsInstalledAskThePackageManager() {
        val god = god()
        val link = "weixin://dl/business"
        // With nothing registered, both checks must say no.
        assertFalse(js { god.canGo(link) || god.isInstalled("com.tencent.mm") })
        // Robolectric resolves the VIEW intent for this exact URI only after this call.
        shadowOf(web.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)), ResolveInfo())
        shadowOf(web.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertTrue(js { god.canGo(link) && god.isInstalled("com.tencent.mm") })
    }

    @Test
    fun signEqualsTheSignTheInterceptorSent() {
        Prefs.apply("canCatch", true)
        signIn()
        val god = god()
        // Null, and so a failure here, if sign-in never sent this request.
        val login = GameServer.last("v3/auth/login/phone")!!
        // Rebuilds the form body as key=value pairs joined by '&' and hands its MD5 to sign, which
        // must then match the interceptor's header.
        val form = login.fields.entries.joinToString("&") { "${it.key}=${it.value}" }
        assertEquals(login.headers["sign"], js { god.sign("POST", GameServer.baseUrl() + login.path, MessageDigestUtil.md5(form)) })
        val info = GameServer.last("v3/user/info")!!
        // Expects the same sign for a lowercase method, an added "?t=1" query and an empty body
        // digest.
        assertEquals(info.headers["sign"], js { god.sign("get", GameServer.baseUrl() + info.path + "?t=1", "") })
    }

    @Test
    fun goRoutesBackWalksHistoryAndCloseLeaves() {
        val god = god()
        js { god.go("login/phone") }
        assertEquals(LoginByPhoneActivity::class.java.name, nextActivity().component?.className)
        // Two history entries give back() somewhere to go, so it walks history instead of leaving.
        shadowOf(web.webView).pushEntryToHistory(page)
        shadowOf(web.webView).pushEntryToHistory("$page#2")
        js { god.back() }
        // goBack happens later, on the main looper, so the test waits for it.
        idleUntil { shadowOf(web.webView).goBackInvocations == 1 }
        assertFalse(web.isFinishing)
        js { god.close() }
        // Checked right after the call returns, with no waiting.
        assertTrue(web.isFinishing)
    }

    @Test
    fun statusBarDarkFontFollowsThePage() {
        val god = god()
        val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        js { god.setStatusBarDarkFont("1") }
        // Infix `and` binds tighter than `!=`, so this tests the masked flag.
        idleUntil { web.window.decorView.systemUiVisibility and light != 0 }
        js { god.setStatusBarDarkFont("0") }
        // "0" must clear the light status bar flag again.
        idleUntil { web.window.decorView.systemUiVisibility and light == 0 }
    }

    @Test
    fun playVideoAdEndsInThePagesCallback() {
        // Signing in comes before the ad request.
        signIn()
        val god = god()
        js { god.playVideoAd("L1", "945000001", "onReward") }
        // The callback name passed in comes back as a JavaScript call with the argument '0'.
        idleUntil { shadowOf(web.webView).lastEvaluatedJavascript == "onReward('0')" }
    }
}
