/*
 * Shows an in-app customer consult screen built on the Unicorn library. On setup it tints the
 * status bar, sends the current user's profile to Unicorn as a JSON array string, and only then
 * creates a Unicorn service fragment. That fragment uses the group id and robot-first flag from
 * Config and is placed into the container view. The small helper functions assemble that JSON by
 * hand from pieces of text.
 */
package com.velvenia.heroescamp

import androidx.core.content.ContextCompat
import com.elvishew.xlog.XLog
import com.velvenia.heroescamp.databinding.ActivityXbConsultBinding
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import ezy.handy.utility.SoftInput
import ezy.ui.systemui.SystemUI
import me.dradalin.framework.Config
import me.dradalin.framework.Env
import me.dradalin.framework.UserData
import me.dradalin.framework.extenstion.view.navigationAsBackButton
import me.dradalin.framework.ui.databinding.BindingActivity
import org.json.JSONObject

class XbConsultActivity : BindingActivity<ActivityXbConsultBinding>(R.layout.activity_xb_consult) {
    /**
     * Joins pieces of JSON text without escaping them, so each item must already be valid JSON;
     * array("{}", "{}") gives "[{}, {}]".
     */
    private fun array(vararg items: String) = items.joinToString(", ", "[", "]")
    /**
     * Only the value goes through JSONObject.quote, which escapes quotes and backslashes; the key
     * is inserted as written.
     */
    private fun pair(key: String, value: String) = """{"key":"$key", "value":${JSONObject.quote(value)}}"""
    /**
     * For example, field(1, "uid", "42") gives {"index": 1, "key":"uid", "value":"42",
     * "label":"uid"}, because the label defaults to the key.
     */
    private fun field(index: Int, key: String, value: String, label:String = key) = """{"index": $index, "key":"$key", "value":${JSONObject.quote(value)}, "label":"$label"}"""

    private fun setUnicornUserInfo() {
        val user = UserData.value
        val info = YSFUserInfo()
        info.userId = user.uid
        // A null mobile becomes an empty string through orEmpty, so that field is still sent.
        info.data = array(
            pair("avatar", user.avatar),
            field(0, "来源", getString(R.string.app_name) + "Android-V" + Env.versionName, "来源"),
            field(1, "uid", user.uid),
            field(2, "手机号", user.mobile.orEmpty(), "手机号"),
            field(3, "昵称", user.nickname, "昵称")
        )
        Unicorn.setUserInfo(info)
        XLog.e("在线客服====>" + UserData.uid.value + "+++++++" + Config.consultGroupId + "++++++" + Config.consultRobotFirst)
    }

    override fun onSetupUI() {
        SystemUI.statusBar(this).apply {
            color(ContextCompat.getColor(this@XbConsultActivity, R.color.textWhite))
            dark(true)
        }

        setUnicornUserInfo()

        val source = ConsultSource(null, "会话", null)
        source.groupId = Config.consultGroupId
        source.robotFirst = Config.consultRobotFirst
        Unicorn.newServiceFragment("会话", source, binding.iconConsult).apply {
            // The fragment goes into R.id.container under the tag "consult".
            supportFragmentManager.beginTransaction().add(R.id.container, this, "consult").commit()
        }
        binding.toolbar.navigationAsBackButton(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Hides the soft keyboard on whichever view still has focus after the default back
        // handling.
        currentFocus?.let(SoftInput::hide)
    }


}
