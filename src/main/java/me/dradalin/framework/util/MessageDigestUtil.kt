/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package me.dradalin.framework.util

import java.security.MessageDigest

object MessageDigestUtil {

    /** UTF-8 字符串的 md5，小写十六进制 */
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
