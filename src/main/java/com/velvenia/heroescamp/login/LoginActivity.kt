/*
 * Runs the sign-in screen, where the agreement toggle must be selected before WeChat sign-in or
 * the switch to the phone-number screen is allowed. WeChat sign-in first checks that the WeChat
 * package is installed. It then gets a credential from AuthorizeSDK and exchanges its code through
 * AuthService.login3rd. The result is stored in Session, and the user is sent to either
 * Config.androidUrl or AppActivity. A first-run privacy dialog either records consent or ends the
 * process, and a LiveBus observer closes this screen once a login event arrives while Session is
 * authorized.
 */
package com.velvenia.heroescamp.login

import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.velvenia.heroescamp.AppActivity
import com.velvenia.heroescamp.R
import com.velvenia.heroescamp.api.AuthService
import com.velvenia.heroescamp.dialog.ProtectDialog
import com.velvenia.heroescamp.util.isAgreedPrivacyPolicy
import com.velvenia.heroescamp.util.isAgreedPrivacyPolicyDialog
import ezy.handy.argument.ArgumentString
import ezy.handy.extension.toast
import ezy.sdk3rd.social.AuthorizeSDK
import ezy.ui.extension.click
import ezy.ui.systemui.SystemUI
import kotlinx.android.synthetic.main.activity_login.*
import me.dradalin.framework.Config
import me.dradalin.framework.LiveBus
import me.dradalin.framework.UserData
import me.dradalin.framework.event.UserLoginEvent
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.extenstion.exitApp
import me.dradalin.framework.network.API
import me.dradalin.framework.network.Session
import me.dradalin.framework.ui.ArchActivity
import me.dradalin.framework.util.RouteUtil
import kotlin.system.exitProcess

class LoginActivity : ArchActivity(R.layout.activity_login) {

    private val routePath by ArgumentString()

    private var isSelectAgreen = true

    override fun onSetupUI() {
        SystemUI.statusBar(this).dark(false).translucent(Color.TRANSPARENT)


        // Shared by the check icon and the tips text, so tapping either one has the same effect.
        // The selection is flipped first, so setAgree always receives the new state rather than
        // the old one.
        val toggleAgree: () -> Unit = {
            iv_agree.isSelected = !iv_agree.isSelected
            setAgree(iv_agree.isSelected)
        }

        iv_agree.click { toggleAgree() }
        tv_login_tips.click { toggleAgree() }

        tv_protocol.click {
            RouteUtil.route(this@LoginActivity, Config.protocolUrl)
        }

        tv_private.click {
            RouteUtil.route(this@LoginActivity, Config.privacyUrl)
        }

        iv_login.click(2000) {
            // Sign-in is blocked until the agreement toggle is selected, and the phone-login link
            // below repeats the same guard.
            if (!iv_agree.isSelected) {
                toast("请先同意王者宝藏用户协议和隐私政策")
                return@click
            }

            // WeChat login needs the WeChat client installed
            try {
                val packageInfo = packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES)
                if (packageInfo == null) {
                    toast("未安装微信客户端,请先安装微信")
                    return@click
                }
            } catch (e: Exception) {
                toast("未安装微信客户端,请先安装微信")
                return@click
            }

            login()
        }

        // The dialog keeps appearing until the user picks "use", which stores the flag read here.
        // "notUse" terminates the app, and any other result leaves the flag unset, so the dialog
        // appears again on the next setup.
        if (!application.isAgreedPrivacyPolicyDialog()) {
            ProtectDialog(this).show {
                if (it == "notUse") {
                    // The exit path runs in three steps: the app's own exit routine, then killing
                    // background processes for this package, then ending the process with status
                    // 0.
                    exitApp()
                    (ContextCompat.getSystemService(this, ActivityManager::class.java))?.killBackgroundProcesses(
                            this@LoginActivity.packageName
                    )
                    exitProcess(0)
                } else if (it == "use") {
                    application.isAgreedPrivacyPolicyDialog(true)
                }
            }
        }

        txt_other_login.visibility = View.VISIBLE
        txt_other_login.click {
            if (!iv_agree.isSelected) {
                toast("请先同意王者宝藏用户协议和隐私政策")
                return@click
            }
            RouteUtil.route(this@LoginActivity, "login/phone")
        }


        // observeForever is not bound to this activity's lifecycle, so onDestroy must remove this
        // exact observer instance.
        LiveBus.with<UserLoginEvent>().observeForever(loginObserver)

    }

    private val loginObserver = Observer<UserLoginEvent> {
        // Events arrive for any login, including the one posted by the phone screen. This screen
        // closes only if Session now holds an authorization.
        if (Session.isAuthorized()) {
            finish()
        }
    }

    override fun onDestroy() {
        LiveBus.with<UserLoginEvent>().removeObserver(loginObserver)
        super.onDestroy()
    }

    /**
     * Records the choice both on the application and in UserData's observable value. It then dims
     * the login button to 60% opacity while consent is withheld.
     */
    private fun setAgree(isAgree: Boolean) {
        application.isAgreedPrivacyPolicy(isAgree)
        UserData.isAgreedPrivacyPolicy.postValue(isAgree)
        iv_login.alpha = if (isAgree) 1f else 0.6f
    }

    private fun login() {
        AuthorizeSDK.authorize(this, "weixin") { credential ->
            // credential has the form "code|<auth code>"
            if (!credential.startsWith("code|")) {
                return@authorize
            }
            API.get<AuthService>()
                    .login3rd("weixin", credential.substring(5))
                    .asResult(this, true) {
                        // Session is updated before navigating, so the next screen starts
                        // authorized. finish runs on both branches, removing this screen from the
                        // back stack.
                        Session.login(it.data)

                        if (Config.androidAppraisal) {
                            RouteUtil.route(this@LoginActivity, Config.androidUrl)
                        } else {
                            val intent = Intent(this@LoginActivity, AppActivity::class.java)
                            startActivity(intent)
                        }

                        finish()
                    }
        }
    }
}
