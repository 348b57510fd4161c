package me.dradalin.framework.encrypt

import android.util.Base64
import me.dradalin.framework.util.MessageDigestUtil

/**
 * 标准 Base64，不换行
 */
object Base64Utils {

    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    fun decode(data: String): ByteArray = Base64.decode(data, Base64.NO_WRAP)

    /** 字符串的 md5 十六进制 */
    fun hashKeyForDisk(key: String): String = MessageDigestUtil.md5(key)
}
