// Stand-in for the Alipay SDK's sign-in (com.alipay.sdk.app), which no registry serves: only the members this app calls.
package com.alipay.sdk.app

import android.app.Activity

/**
 * Alipay cannot be reached here: the answer comes from the auth info itself. An info string (key=value pairs
 * joined by '&') that carries `auth_code=<code>` is granted ("9000"); any other is refused ("4000").
 */
class AuthTask(private val activity: Activity) {

    fun authV2(info: String?, isShowLoading: Boolean): Map<String, String> {
        val code = info.orEmpty().split('&').firstOrNull { it.startsWith("auth_code=") }?.substringAfter('=')
        return if (code.isNullOrEmpty()) {
            mapOf("resultStatus" to "4000", "result" to "", "memo" to "no auth_code in the auth info")
        } else {
            mapOf("resultStatus" to "9000", "result" to "success=true&auth_code=$code&result_code=200", "memo" to "")
        }
    }
}
