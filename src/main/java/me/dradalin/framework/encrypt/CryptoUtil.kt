package me.dradalin.framework.encrypt

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding
 */
object CryptoUtil {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /** 随机 AES 密钥，bits 为 128/192/256 */
    fun generateAesKey(bits: Int): ByteArray =
        KeyGenerator.getInstance("AES").apply { init(bits) }.generateKey().encoded

    fun aesEncrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray = aes(Cipher.ENCRYPT_MODE, data, key, iv)

    fun aesDecrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray = aes(Cipher.DECRYPT_MODE, data, key, iv)

    private fun aes(mode: Int, data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray =
        Cipher.getInstance(TRANSFORMATION).run {
            init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            doFinal(data)
        }
}
