/*
 * Robolectric tests that call the game bridge class GameJSInterface by reflection, the way the
 * engine does, and check what reaches the app and GameServer. Each test signs the test user in,
 * starts the app from the launcher and builds the game screen that the splash opens. Scripts the
 * app sends to the engine collect in Cocos2dxJavascriptJavaBridge.scripts, and argOf reads a reply
 * back from them. AppRule resets server and session state around each test. Results are read from
 * started intents, toasts, dialogs, logs and GameServer records.
 */
package com.velvenia.heroescamp

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.qiyukf.unicorn.api.Unicorn
import com.tencent.bugly.beta.Beta
import com.velvenia.heroescamp.alipay.AliAuth
import com.velvenia.heroescamp.login.LoginActivity
import devserver.GameServer
import ezy.arch.router.Router
import me.dradalin.framework.Env
import me.dradalin.framework.UserData
import me.dradalin.framework.network.Session
import me.dradalin.framework.ui.dialog.CommonShareDialog
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GameBridgeTest {
    @get:Rule
    val app = AppRule()

    /**
     * Holds every script the app asked the engine to run. Tests clear it before a call whose reply
     * they read.
     */
    private val scripts = Cocos2dxJavascriptJavaBridge.scripts

    /** Signs in, starts the app from the launcher and brings up the game screen it opens. */
    private fun openGame(): AppActivity {
        signIn()
        launchApp()
        // With a signed-in user, the splash must go straight to AppActivity.
        val intent = nextActivity()
        assertEquals(AppActivity::class.java.name, intent.component?.className)
        // It is cleared before the game screen is built, so scripts from earlier screens or tests
        // don't match in argOf.
        scripts.clear()
        return Robolectric.buildActivity(AppActivity::class.java, intent).setup().get()
    }

    /** Calls the bridge as the engine does for the game's script: a static method of the class, found by name. */
    private fun bridge(method: String, vararg args: String): Any? = Class.forName("com.velvenia.heroescamp.GameJSInterface")
        .getMethod(method, *Array(args.size) { String::class.java }).invoke(null, *args)

    private fun opened(intent: Intent) = intent.component?.className

    /** The argument of the first script calling [function], unescaped from its single-quoted JS literal. */
    private fun argOf(function: String): String {
        // Runs the main looper while waiting, because the reply may be posted rather than sent
        // during the bridge call.
        idleUntil { scripts.any { it.startsWith("$function('") } }
        // Strips the call wrapper. For example, finishName('3') leaves 3, which is still escaped.
        val literal = scripts.first { it.startsWith("$function('") }.removePrefix("$function('").removeSuffix("')")
        // A backslash makes the next character literal, so \' becomes ' and \\ becomes \, which
        // restores the body's Bo's \ camp.
        return Regex("""\\(.)""").replace(literal) { it.groupValues[1] }
    }

    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    /**
     * Covers each way into the game screen: the launcher with a signed-in user, the "main" route,
     * phone login, and the WeChat login button.
     */
    @Test
    fun gameScreenOpensFromSplashMainRouteAndBothLogins() {
        val game = openGame()
        // setup() resumed the activity, so it must be the one Env tracks as foreground.
        assertSame(game, Env.foregroundActivity)
        Router.of("main").go(game)
        assertEquals(AppActivity::class.java.name, opened(nextActivity()))
        phoneLogin()
        assertEquals(AppActivity::class.java.name, opened(nextActivity()))
        // Registers the WeChat package so the login screen can take its WeChat path.
        shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The agree control is clicked before the login control.
        login.findViewById<View>(R.id.iv_agree).performClick()
        login.findViewById<View>(R.id.iv_login).performClick()
        assertEquals(AppActivity::class.java.name, opened(nextActivity()))
    }

    /**
     * copyWithStr toasts and fills the clipboard. jumpLoginPage and helpOfTheService open screens.
     * cocosGetVersion returns the installed versionName. pushH5Page opens WebActivity for "0" and
     * a browser VIEW intent for "1".
     */
    @Test
    fun bridgeCopiesOpensPagesAndTellsVersion() {
        val game = openGame()
        bridge("copyWithStr", "邀请码 AB12")
        idleUntil { latestToast() == "复制成功" }
        val clip = game.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("邀请码 AB12", clip.getItemAt(0).text.toString())
        bridge("jumpLoginPage")
        assertEquals(LoginActivity::class.java.name, opened(nextActivity()))
        bridge("helpOfTheService")
        assertEquals(XbConsultActivity::class.java.name, opened(nextActivity()))
        assertEquals(game.packageManager.getPackageInfo(game.packageName, 0).versionName, bridge("cocosGetVersion"))
        // The query string must arrive unchanged both in the url extra and in the VIEW data.
        val url = GameServer.baseUrl() + "files/event.html?a=1&b=2"
        bridge("pushH5Page", url, "0")
        val web = nextActivity()
        assertEquals(WebActivity::class.java.name, opened(web))
        assertEquals(url, web.getStringExtra("url"))
        bridge("pushH5Page", url, "1")
        val browser = nextActivity()
        assertEquals(Intent.ACTION_VIEW to url, browser.action to browser.dataString)
    }

    /**
     * getTokenValue answers with a loginSuc script carrying userAgent, did, uid, token and
     * serverDebug. After logout it sends no script at all.
     */
    @Test
    fun signedInGameGetsTokenSignedOutGetsNothing() {
        openGame()
        bridge("getTokenValue")
        val token = JSONObject(argOf("loginSuc"))
        assertEquals(Env.userAgent, token.getString("userAgent"))
        assertEquals(Env.deviceId, token.getString("did"))
        assertEquals(UserData.value.uid, token.getString("uid"))
        assertEquals(Session.token!!.accessToken, token.getString("token"))
        assertTrue(token.getBoolean("serverDebug"))
        Session.logout()
        scripts.clear()
        bridge("getTokenValue")
        assertTrue(scripts.isEmpty())
    }

    /**
     * requestWithUrl takes a URL-encoded path with a leading slash, a JSON body and a request id.
     * finishRequest gets that id back, with the server's JSON under data, or with an error.
     */
    @Test
    fun requestWithUrlHandsGameTheReplyOrAnError() {
        openGame()
        // The path decodes to game/role/info. The name holds an apostrophe and a backslash, so it
        // only survives if argOf unescapes correctly.
        bridge("requestWithUrl", "/game%2Frole%2Finfo", """{"roleId":7,"name":"Bo's \\ camp"}""", "12")
        val reply = JSONObject(argOf("finishRequest"))
        assertEquals(12, reply.getInt("id"))
        val data = reply.getJSONObject("data").getJSONObject("data")
        // GameServer echoes the decoded path without its slash and the caller's uid.
        assertEquals("game/role/info" to UserData.value.uid, data.getString("path") to data.getString("uid"))
        assertEquals("Bo's \\ camp", data.getJSONObject("request").getString("name"))
        scripts.clear()
        // This path decodes to a full http URL on local port 1. The test expects that call to
        // fail, with error "1" and id 13.
        bridge("requestWithUrl", "/http%3A%2F%2F127.0.0.1%3A1%2Fgame", "{}", "13")
        val error = JSONObject(argOf("finishRequest"))
        assertEquals(13 to "1", error.getInt("id") to error.getString("error"))
    }

    /**
     * The share dialog's URL is built from the user's invite code, the type "1" and the role id
     * "r9".
     */
    @Test
    fun shareWithFriendsShowsServerShareInfo() {
        openGame()
        bridge("shareWithFriends", "1", "r9")
        idleUntil { ShadowDialog.getLatestDialog() is CommonShareDialog }
        val dialog = ShadowDialog.getLatestDialog() as CommonShareDialog
        // addUser for the phone AppRule already added is called again here only to read its invite
        // code.
        val invite = GameServer.addUser(TEST_PHONE, TEST_PASSWORD).inviteCode
        assertEquals(GameServer.baseUrl() + "share/$invite?type=1&role_id=r9", dialog.shareInfo.url)
        assertTrue(dialog.isShowing)
    }

    /**
     * For platform 1 and then 2, finishAd's argument must be a key of GameServer.adLogs whose
     * entry holds that platform and the user's uid.
     */
    @Test
    fun rewardVideoOfEitherPlatformEndsInFinishAd() {
        openGame()
        for (platform in 1..2) {
            GameServer.adPlatform = platform
            scripts.clear()
            bridge("playVideoAdvert", """{"scene":1}""", "x$platform")
            val log = GameServer.adLogs[argOf("finishAd")]!!
            assertEquals(platform to UserData.value.uid, log.platform to log.uid)
        }
    }

    /**
     * Method "1" goes by wxpay and "2" by alipay. Both end in onFailed with -1, as the logs show.
     */
    @Test
    fun paymentGoesByWxpayOrAlipayAndStaysUnpaid() {
        openGame()
        bridge("buyThingsWithMethod", "1", "o1", "{}")
        bridge("buyThingsWithMethod", "2", "o2", "{}")
        assertTrue(logged("支付---onFailed-->-1===wxpay"))
        assertTrue(logged("支付---onFailed-->-1===alipay"))
    }

    /**
     * realnameAuth echoes its argument to finishName and marks the user as bound on GameServer.
     */
    @Test
    fun realnameAuthBindsAlipayAndTellsGame() {
        openGame()
        bridge("realnameAuth", "3")
        assertEquals("3", argOf("finishName"))
        assertTrue(GameServer.users[UserData.value.uid]!!.isBindAAA)
    }

    /**
     * Calls AliAuth directly, with an auth string the test expects to be refused. Nothing must be
     * bound, and no script must reach the game.
     */
    @Test
    fun refusedAlipayAuthLogsAndBindsNothing() {
        val game = openGame()
        AliAuth.auth(game, "app_id=dev&scope=auth_user", "3")
        idleUntil { logged("授权失败") }
        assertNull(GameServer.last("v3/alipay/bind"))
        assertTrue(scripts.isEmpty())
    }

    /**
     * checkUpgrade must call Beta exactly once, with the flag pair true and false.
     */
    @Test
    fun checkUpgradeAsksBetaByHand() {
        openGame()
        val before = Beta.checkUpgradeCount
        bridge("checkUpgrade")
        assertEquals(before + 1, Beta.checkUpgradeCount)
        assertEquals(true to false, Beta.lastCheckUpgrade)
    }

    /**
     * The consult screen hands the user to Unicorn as userId plus a JSON array of key/value
     * fields, and its toolbar button closes it.
     */
    @Test
    fun consultScreenPassesUserToServiceAndGoesBack() {
        openGame()
        bridge("helpOfTheService")
        val consult = Robolectric.buildActivity(XbConsultActivity::class.java, nextActivity()).setup().get()
        val user = UserData.value
        val info = Unicorn.userInfo!!
        assertEquals(user.uid, info.userId)
        // Turns the array of key/value objects into a map, so the field order doesn't matter.
        val fields = JSONArray(info.data).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .associate { it.getString("key") to it.getString("value") }
        // The source is the app name, then Android-V, then Env.versionName.
        val source = consult.getString(R.string.app_name) + "Android-V" + Env.versionName
        assertEquals(
            mapOf("avatar" to user.avatar, "来源" to source, "uid" to user.uid, "手机号" to TEST_PHONE, "昵称" to user.nickname),
            fields
        )
        assertNotNull(consult.supportFragmentManager.findFragmentById(R.id.container))
        val toolbar = consult.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(consult.isFinishing)
    }
}
