package me.dradalin.framework.encrypt

import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA/ECB/PKCS1Padding with the server's public key (Base64 X.509). The server encrypts its replies'
 * AES keys with the private key, so they are decrypted here with the public key.
 */
object RSAUtils {

    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    /** 由字母和数字组成的随机串 */
    fun getRandomString(length: Int): String =
        String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })

    fun encryptByPublicKey(data: ByteArray, publicKey: String): ByteArray = rsa(Cipher.ENCRYPT_MODE, data, publicKey)

    fun decryptByPublicKey(data: ByteArray, publicKey: String): ByteArray = rsa(Cipher.DECRYPT_MODE, data, publicKey)

    private fun rsa(mode: Int, data: ByteArray, publicKey: String): ByteArray =
        Cipher.getInstance(TRANSFORMATION).run {
            init(mode, publicKey(publicKey))
            doFinal(data)
        }

    private fun publicKey(key: String): PublicKey =
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64Utils.decode(key)))
}
