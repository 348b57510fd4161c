/*
 * Tests the login flow from the launcher. openLogin starts the app signed out and builds the
 * LoginActivity it routes to. tap clicks a view and then idles the main looper for three seconds
 * so posted work runs. The tests cover the privacy dialog, which is shown only once and exits on
 * refusal, and the agreement checkbox stored in preferences and UserData that gates both logins.
 * They also cover the protocol and privacy links, phone-login checks and server refusals, a
 * destroyed login screen ignoring later logins, and appraisal mode sending both logins to the
 * store URL.
 */
package com.velvenia.heroescamp.login

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.velvenia.heroescamp.AppActivity
import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.R
import com.velvenia.heroescamp.TEST_PASSWORD
import com.velvenia.heroescamp.TEST_PHONE
import com.velvenia.heroescamp.WebActivity
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.latestToast
import com.velvenia.heroescamp.launchApp
import com.velvenia.heroescamp.nextActivity
import com.velvenia.heroescamp.phoneLogin
import devserver.GameServer
import java.security.Permission
import java.time.Duration
import me.dradalin.framework.Config
import me.dradalin.framework.UserData
import me.dradalin.framework.network.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val app = AppRule()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each check reads the preferences named after the package as they are at that
     * moment.
     */
    private val prefs get() = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    /**
     * Installs the com.tencent.mm package; without it the login button only shows the
     * not-installed toast.
     */
    private fun installWeixin() =
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

    /** Starts the app signed out and opens the screen it routes to, which must be the login screen. */
    private fun openLogin(): LoginActivity {
        launchApp()
        val intent = nextActivity()
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // The three-second idle lets work that the click posts with a delay run before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    private fun opened() = nextActivity().component?.className

    @Test
    fun privacyIsAskedOnceThenWeixinLoginOpensTheGame() {
        installWeixin()
        val login = openLogin()
        val dialog = ShadowDialog.getLatestDialog()
        // btn_use accepts the policy; after a second openLogin exactly one dialog has ever been
        // shown, so it is not asked again.
        dialog.findViewById<View>(R.id.btn_use).performClick()
        assertFalse(dialog.isShowing)
        openLogin()
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        login.tap(R.id.iv_agree)
        login.tap(R.id.iv_login)
        assertEquals(AppActivity::class.java.name, opened())
        // The third-party login request must carry platform=weixin.
        assertEquals("weixin", GameServer.last("v3/auth/login/3rd")!!.fields["platform"])
        assertTrue(Session.isAuthorized() && login.isFinishing)
    }

    @Test
    fun refusingPrivacyExitsTheAppWithoutStoringTheChoice() {
        openLogin()
        // Throwing from checkExit turns the app's System.exit into a catchable exception that
        // carries the status, while every other permission check is allowed.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        val exit = try {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_not_use).performClick()
            null
        } catch (e: SecurityException) {
            e.message
        } finally {
            // Removed in finally so the manager never stays installed for later tests.
            System.setSecurityManager(null)
        }
        assertEquals("exit 0", exit)
        // Refusal leaves the dialog choice unstored, so the policy is asked again on the next
        // start.
        assertFalse(prefs.getBoolean("isAgreedPrivacyPolicyDialog", false))
    }

    @Test
    fun agreementDimsTheLoginButtonIsStoredAndGatesBothLogins() {
        val login = openLogin()
        val button = login.findViewById<View>(R.id.iv_login)
        login.tap(R.id.iv_login)
        login.tap(R.id.txt_other_login)
        // Before agreement, each of the two logins only shows a toast, giving two toasts.
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(latestToast()!!.startsWith("请先同意"))

        login.tap(R.id.iv_agree)
        // Agreeing sets the login button alpha to 1 and stores true; turning it off below gives
        // 0.6 and false.
        assertEquals(1f to true, button.alpha to prefs.getBoolean("isAgreedPrivacyPolicy", false))
        assertTrue(UserData.isAgreedPrivacyPolicy.value!!)
        login.tap(R.id.iv_login)
        assertEquals("未安装微信客户端,请先安装微信", latestToast())

        login.tap(R.id.tv_login_tips)
        // The default of true makes the check pass only if false is actually stored rather than
        // missing.
        assertEquals(0.6f to false, button.alpha to prefs.getBoolean("isAgreedPrivacyPolicy", true))
        assertFalse(UserData.isAgreedPrivacyPolicy.value!!)
        // Neither blocked tap may start a screen or send a third-party login.
        assertNull(shadowOf(context).nextStartedActivity)
        assertNull(GameServer.last("v3/auth/login/3rd"))
    }

    @Test
    fun protocolAndPrivacyOpenConfigsUrlsInTheWebScreen() {
        // The extra query values check that the URL reaches WebActivity unchanged.
        GameServer.config["protocolUrl"] = GameServer.baseUrl() + "files/terms.html?v=2&lang=zh"
        val login = openLogin()
        val urls = listOf(R.id.tv_protocol, R.id.tv_private).map {
            login.tap(it)
            nextActivity().also { web -> assertEquals(WebActivity::class.java.name, web.component?.className) }
                .getStringExtra("url")
        }
        assertEquals(listOf(GameServer.config["protocolUrl"], GameServer.config["privacyUrl"]), urls)
    }

    @Test
    fun phoneLoginChecksItsFieldsShowsTheServersRefusalAndSignsIn() {
        val login = openLogin()
        login.tap(R.id.iv_agree)
        login.tap(R.id.txt_other_login)
        val intent = nextActivity()
        assertEquals(LoginByPhoneActivity::class.java.name, intent.component?.className)
        val phone = Robolectric.buildActivity(LoginByPhoneActivity::class.java, intent).setup().get()
        fun submit(number: String, password: String) {
            phone.findViewById<EditText>(R.id.edt_phone).setText(number)
            phone.findViewById<EditText>(R.id.edt_pwd).setText(password)
            phone.tap(R.id.btn_login_other)
        }
        // Empty fields are refused locally in order, with the phone number checked before the
        // password.
        submit("", TEST_PASSWORD)
        assertEquals("请输入手机号", latestToast())
        submit(TEST_PHONE, "")
        assertEquals("请输入密码", latestToast())
        submit(TEST_PHONE, "wrong")
        // The wrong password reaches the server, so the test waits for its refusal toast; no
        // session and no finish may follow.
        idleUntil { latestToast() == "密码错误" }
        assertFalse(Session.isAuthorized() || phone.isFinishing)

        submit(TEST_PHONE, TEST_PASSWORD)
        assertEquals(AppActivity::class.java.name, opened())
        // A successful phone login also finishes the LoginActivity behind it.
        idleUntil { login.isFinishing }
        assertTrue(Session.isAuthorized() && phone.isFinishing)
    }

    @Test
    fun aClosedLoginScreenNoLongerHearsLogins() {
        launchApp()
        val screen = Robolectric.buildActivity(LoginActivity::class.java, nextActivity()).setup()
        screen.destroy()
        // Agreement is set directly because phoneLogin skips the LoginActivity checkbox.
        UserData.isAgreedPrivacyPolicy.value = true
        val phone = phoneLogin()
        idleUntil { phone.isFinishing }
        shadowOf(Looper.getMainLooper()).idle()
        // If the destroyed screen still listened for logins, the phone login above would have
        // finished it too.
        assertFalse(screen.get().isFinishing)
    }

    @Test
    fun withAppraisalOnBothLoginsOpenTheStorePage() {
        GameServer.config["androidAppraisal"] = true
        installWeixin()
        val login = openLogin()
        login.tap(R.id.iv_agree)
        login.tap(R.id.iv_login)
        phoneLogin()
        // With androidAppraisal on, the weixin and phone logins each open WebActivity at
        // Config.androidUrl instead of the game.
        repeat(2) {
            val web = nextActivity()
            assertEquals(WebActivity::class.java.name to Config.androidUrl, web.component?.className to web.getStringExtra("url"))
        }
    }
}
