/*
 * Encrypts outgoing request bodies and decrypts the matching responses, but only for requests that
 * carry the header test-encrypt set to 1. Requests without that header, or with any other value in
 * it, pass through unchanged. For each such call, intercept creates a new AES key and a
 * 16-character IV and wraps the key with RSA under the constructor's key. encrypt then rewrites
 * the request, and decrypt unwraps the response with the same key.
 */
package me.dradalin.framework.encrypt

import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONObject

/**
 * Encrypt Interceptor
 */
@Suppress("unused")
class HBEnCryptoInterceptor(val key: String): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val encrypted = request.header("test-encrypt")
                ?: return chain.proceed(request)
        return if (encrypted == "1") {
            // A fresh key and IV per call means no two requests share AES material. The IV string
            // is sent in plain text inside the body, so the other side can read it.
            val aesKey = CryptoUtil.generateAesKey(256)
            val aesIV = RSAUtils.getRandomString(16)
            val rsaCode = Base64Utils.encode(RSAUtils.encryptByPublicKey(aesKey, key))
            chain.proceed(encrypt(request, aesKey, aesIV, rsaCode)).let {
                decrypt(it)
            }
        } else {
            chain.proceed(request)
        }
    }

    private fun encrypt(request: Request, aesKey: ByteArray, aesIV: String, rsaCode: String): Request {
        // Only a FormBody, or a body whose content type text contains application/json, gets
        // encrypted. Any other body, or no body at all, yields null, and the original request is
        // sent as is.
        val body = request.body()?.run {
            if (this is FormBody) {
                // Form fields become one JSON object: a=1, b=2 gives {"a":"1","b":"2"}. Because
                // putOpt replaces an existing name, a repeated field name keeps only its last
                // value.
                val map = JSONObject().also { j ->
                    0.until(size()).forEach {
                        j.putOpt(name(it), value(it))
                    }
                }
                "$rsaCode.$aesIV${Base64Utils.encode(CryptoUtil.aesEncrypt(map.toString().toByteArray(), aesKey, aesIV.toByteArray()))}"
            } else if ("${contentType()}".contains("application/json")) {
                // The JSON body is copied into a Buffer to get its bytes. Both branches produce
                // the layout rsaCode, a dot, the 16-character IV, then the Base64 ciphertext.
                val buffer = Buffer()
                writeTo(buffer)
                "$rsaCode.$aesIV${Base64Utils.encode(CryptoUtil.aesEncrypt(buffer.readByteArray(), aesKey, aesIV.toByteArray()))}"
            } else null
        }
        // Content-Type and Content-Length are reset to match the new octet-stream body, and the
        // original HTTP method is kept.
        return body?.let {
            val mediaType = MediaType.parse("application/octet-stream")
            val requestBody = RequestBody.create(mediaType, it)
            request.newBuilder()
                .header("Content-Type", "$mediaType")
                .header("Content-Length", "${requestBody.contentLength()}")
                .method(request.method(), requestBody)
                .build()
        } ?: request
    }

    private fun decrypt(response: Response): Response {
        val body = (response.body() ?: return response).let {
            // string() consumes the body, so every path must build a new ResponseBody. The else
            // branch rebuilds one from the same text and content type.
            val text = it.string()
            val logic = text.split(".")
            // Splitting "abc.0123456789abcdefQUJD" gives wrapped key "abc", IV "0123456789abcdef"
            // and ciphertext "QUJD". Any text without exactly one dot is returned unchanged.
            if (logic.size == 2) {
                val aesKey = RSAUtils.decryptByPublicKey(Base64Utils.decode(logic[0]), key)
                // This substring needs the second part to be at least 16 characters long; a
                // shorter one throws.
                val aesCode = Base64Utils.decode(logic[1].substring(16, logic[1].length))
                val aesIV = logic[1].substring(0, 16).toByteArray()
                val result = CryptoUtil.aesDecrypt(aesCode, aesKey, aesIV)
                val mediaType = MediaType.parse("application/json")
                val responseBody = ResponseBody.create(mediaType, result)
                response.newBuilder()
                    .header("Content-Type", "$mediaType")
                    .header("Content-Length", "${responseBody.contentLength()}")
                    .body(responseBody)
                    .build()
            } else response.newBuilder().body(ResponseBody.create(it.contentType(), text)).build()
        }
        return body ?: response.newBuilder().build()
    }

    private fun rsaEncrypt(data: ByteArray, publicKey: ByteArray): ByteArray {
        return try {
            val keySpec = X509EncodedKeySpec(publicKey)
            val factory =  KeyFactory.getInstance("RSA")
            val pubKey = factory.generatePublic(keySpec)
            val cipher = Cipher.getInstance("RSA")
            cipher.init(Cipher.ENCRYPT_MODE, pubKey)
            cipher.doFinal(data)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyArray<Byte>().toByteArray()
        }
    }
}
