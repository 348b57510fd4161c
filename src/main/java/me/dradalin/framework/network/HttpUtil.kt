package me.dradalin.framework.network

import java.net.URI
import java.util.Locale
import me.dradalin.framework.util.MessageDigestUtil

object HttpUtil {

    /** 与 NewSignInterceptor 同规则：md5(key + 小写 method + path + hashBody) 的十六进制 */
    fun sign(key: String, method: String, uri: URI, hashBody: String): String =
        MessageDigestUtil.md5(key + method.lowercase(Locale.getDefault()) + uri.path + hashBody)
}
