/*
 * Signs in with a phone number and password, and the button handler rejects either empty field
 * with a toast before calling AuthService.loginByPhone. On success the result is stored in
 * Session, and the user is sent to Config.androidUrl or AppActivity depending on
 * Config.androidAppraisal. A UserLoginEvent is then posted so listeners such as LoginActivity can
 * close before this screen finishes.
 */
package com.velvenia.heroescamp.login

import android.text.Editable
import android.text.TextWatcher
import android.content.Intent
import androidx.core.content.ContextCompat
import com.velvenia.heroescamp.AppActivity
import com.velvenia.heroescamp.R
import com.velvenia.heroescamp.api.AuthService
import ezy.handy.extension.toast
import ezy.ui.extension.click
import ezy.ui.extension.stringValue
import ezy.ui.systemui.SystemUI
import kotlinx.android.synthetic.main.activity_login_by_phone.*
import me.dradalin.framework.Config
import me.dradalin.framework.LiveBus
import me.dradalin.framework.event.UserLoginEvent
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.extenstion.view.navigationAsBackButton
import me.dradalin.framework.network.API
import me.dradalin.framework.network.Session
import me.dradalin.framework.ui.ArchActivity
import me.dradalin.framework.util.RouteUtil

class LoginByPhoneActivity : ArchActivity(R.layout.activity_login_by_phone) {

    override fun onSetupUI() {
        SystemUI.statusBar(this).apply {
            color(ContextCompat.getColor(this@LoginByPhoneActivity, R.color.color_55667a))
            dark(false)
        }
        toolbar.navigationAsBackButton(this@LoginByPhoneActivity)
        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The field uses 16sp while empty and switches to 20sp as soon as any character is
                // entered.
                edt_phone.textSize = if (s.isEmpty()) 16f else 20f
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        btn_login_other.click {
            val phone = edt_phone.stringValue
            // Only emptiness is checked here, so no 11-character format is required before the
            // request is sent.
            if (phone.isEmpty()) {
                toast("请输入手机号")
                return@click
            }
            val pwd = edt_pwd.stringValue
            if (pwd.isEmpty()) {
                toast("请输入密码")
                return@click
            }
            login(edt_phone.stringValue, edt_pwd.stringValue)
        }
    }

    private fun verify(): Boolean {
        val phone = edt_phone.stringValue
        // Returns true only for a non-blank value of exactly 11 characters, such as "13800000000".
        // Characters are not checked for being digits, so "abcdefghijk" also passes.
        return phone.isNotBlank() && phone.length == 11
    }

    private fun checkPhone() {
        if (!verify()) {
            toast("请输入手机号")
        }
    }

    private fun login(phone: String,pwd: String) {
        API.get<AuthService>()
                .loginByPhone(phone,pwd)
                .asResult {
                    Session.login(it.data)
                    if (Config.androidAppraisal) {
                        RouteUtil.route(this@LoginByPhoneActivity, Config.androidUrl)
                    } else {
                        val intent = Intent(this@LoginByPhoneActivity, AppActivity::class.java)
                        startActivity(intent)
                    }

                    // Posted after Session.login, so LoginActivity's observer sees an authorized
                    // Session and finishes itself as well.
                    LiveBus.with<UserLoginEvent>().postValue(UserLoginEvent())
                    finish()


                }
    }

}
