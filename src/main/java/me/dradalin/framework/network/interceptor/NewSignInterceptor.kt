/*
 * Signs every outgoing request, and when the "test-encrypt" header is "1" it also wraps the body
 * in an RSA-sealed AES envelope and unwraps the reply. intercept picks a path from that header.
 * The encrypted path makes a fresh AES key and a 16-character IV, seals the key with RSAUtils
 * under Env.publicKey, passes all three to encrypt, and sends successful responses to decrypt. The
 * other paths turn a FormBody into a JSON body and add "sign" and "ts" headers. Both sign
 * overloads build the MD5 hex of secretKey, the lowercased method, the URI path and a body digest,
 * so the server must rebuild that same string.
 */
package me.dradalin.framework.network.interceptor

import java.net.URI
import java.util.Locale

import me.dradalin.framework.Env
import me.dradalin.framework.encrypt.Base64Utils
import me.dradalin.framework.encrypt.CryptoUtil
import me.dradalin.framework.encrypt.RSAUtils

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
 * secretKey is the first part of every signed string, so each request's signature depends on it.
 */
class NewSignInterceptor(
    private val secretKey: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val req = chain.request()
        // The header is only read here, never removed, so it also goes out with the forwarded
        // request.
        if (req.header("test-encrypt") != null) {
            val isEncrypted = req.header("test-encrypt") == "1"
            if (isEncrypted) {
                // A new key and IV are made per request; the IV is later used as raw bytes through
                // toByteArray and must stay 16 characters, because decrypt reads exactly 16
                // characters back as the IV.
                val aesKey = CryptoUtil.generateAesKey(256)
                val aesIV = RSAUtils.getRandomString(16)
                val rsaCode = Base64Utils.encode(
                    RSAUtils.encryptByPublicKey(aesKey, Env.publicKey),
                )
                val encryptReq = encrypt(req, aesKey, aesIV, rsaCode)
                val encryptResp = chain.proceed(encryptReq)
                // Only 2xx responses are decrypted; error responses come back exactly as the
                // server sent them.
                return if (encryptResp.isSuccessful) {
                    decrypt(encryptResp)
                } else {
                    encryptResp
                }
            } else {
                val newRequest = req.newBuilder()
                // A form body is replaced by a JSON object of its fields with the same method;
                // other bodies are sent unchanged.
                req.body()?.run {
                    if (this is FormBody) {
                        val args = JSONObject()
                        for (i in 0 until size()) {
                            args.putOpt(
                                name(i),
                                value(i)
                            )
                        }
                        newRequest.method(
                            req.method(),
                            RequestBody.create(
                                MediaType.parse("application/json"),
                                args.toString()
                            )
                        )
                    }
                }
                // The signature is taken from the original req, so for a form the digest covers
                // its form-encoded bytes, not the JSON that replaces it.
                req.url().newBuilder().build().uri().run {
                    newRequest.addHeader("sign", sign(req, this))
                    newRequest.addHeader("ts", System.currentTimeMillis().toString())
                    return chain.proceed(newRequest.build())
                }
            }
        } else {
            // A missing header is handled exactly like "0": plain signing, no encryption.
            val newRequest = req.newBuilder()
            req.body()?.run {
                if (this is FormBody) {
                    val args = JSONObject()
                    for (i in 0 until size()) {
                        args.putOpt(
                            name(i),
                            value(i)
                        )
                    }
                    newRequest.method(
                        req.method(),
                        RequestBody.create(
                            MediaType.parse("application/json"),
                            args.toString()
                        )
                    )
                }
            }
            req.url().newBuilder().build().uri().run {
                newRequest.addHeader("sign", sign(req, this))
                newRequest.addHeader("ts", System.currentTimeMillis().toString())
                return chain.proceed(newRequest.build())
            }
        }
    }

    /**
     * Used only by encrypt, where the body is the envelope text and its digest comes from
     * Base64Utils.hashKeyForDisk rather than an MD5 of the bytes. For example, with secretKey "k"
     * and a POST to /api/x, the signed string is "kpost/api/x" plus that digest.
     */
    private fun sign(request: Request, uri: URI, body: String): String {
        return Buffer().writeString(
            secretKey + request.method().lowercase(Locale.getDefault()) + uri.path + Base64Utils.hashKeyForDisk(body),
            Charsets.UTF_8
        ).md5().hex()
    }

    private fun sign(request: Request, uri: URI): String {
        return Buffer().writeString(
            secretKey + request.method().lowercase(Locale.getDefault()) + uri.path + hashBody(request),
            Charsets.UTF_8
        ).md5().hex()
    }


    private fun sortQuery(query: String): String {
        return query.split("&").sorted().joinToString("&")
    }


    /**
     * This is a substring test, so a value such as "application/json; charset=utf-8" also passes.
     */
    private fun isValid(contentType: String): Boolean {
        return contentType.contains("application/x-www-form-urlencoded")
                || contentType.contains("application/json")

    }

    /**
     * A FormBody is always hashed. Other bodies are hashed only when the Content-Type header or
     * the body's own type is form or JSON. With no body, or any other type, this returns "", and
     * the signed string then ends at the path.
     */
    private fun hashBody(request: Request): String {
        request.body()?.let { body ->
            if (body is FormBody) {
                return hashBody(body)

            }
            if (
                request.header("Content-Type")?.let { isValid(it) } == true ||
                body.contentType()?.toString()?.let { isValid(it) } == true
            ) {
                return hashBody(body)
            }
        }
        return ""
    }

    /**
     * The whole body is written into memory, and the result is the MD5 of its raw bytes as
     * lowercase hex.
     */
    private fun hashBody(body: RequestBody): String {
        val buffer = okio.Buffer()
        body.writeTo(buffer)
        return buffer.md5().hex()

    }

    /**
     * The envelope is rsaCode, a ".", the 16-character IV, then the Base64 ciphertext with no
     * separator. decrypt depends on this layout to split it apart.
     */
    private fun encrypt(
        request: Request,
        aesKey: ByteArray,
        aesIV: String,
        rsaCode: String,
    ): Request {
        var body: String?
        request.body()?.let {
            // body stays null for bodies that are neither form nor JSON, so those skip the
            // envelope and reach the fallback at the end.
            body = null
            if (it is FormBody) {
                val args = JSONObject()
                for (i in 0 until it.size()) {
                    args.putOpt(
                        it.name(i),
                        it.value(i)
                    )
                }
                "$rsaCode.$aesIV${
                    Base64Utils.encode(
                        CryptoUtil.aesEncrypt(
                            args.toString().toByteArray(),
                            aesKey,
                            aesIV.toByteArray()
                        )
                    )
                }".run {
                    body = this
                }
            } else if ("${it.contentType()}".contains("application/json")) {
                Buffer().apply {
                    it.writeTo(this)
                    "$rsaCode.$aesIV${
                        Base64Utils.encode(
                            CryptoUtil.aesEncrypt(
                                this.readByteArray(),
                                aesKey,
                                aesIV.toByteArray()
                            )
                        )
                    }".run {
                        body = this
                    }
                }
            }

            // The envelope goes out as application/octet-stream, and Content-Length is set to the
            // length of the new body.
            body?.let {
                val mt = MediaType.parse("application/octet-stream")
                val newBody = RequestBody.create(mt, it)
                val newRequest = request.newBuilder()
                newRequest
                    .header("Content-Type", "$mt")
                    .header("Content-Length", "${newBody.contentLength()}")

                request.url().newBuilder().build().uri().run {
                    // Here the signature covers the envelope text, not the plaintext.
                    newRequest.addHeader("sign", sign(request, this, it))
                    newRequest.addHeader("ts", System.currentTimeMillis().toString())
                    return newRequest.method(request.method(), newBody).build()
                }
            }
        }
        // This is reached with no body or an unsupported body: the original body is kept and
        // signed with an empty body string.
        return request.newBuilder().run {
            request.url().newBuilder().build().uri().run {
                addHeader("sign", sign(request, this, ""))
                addHeader("ts", System.currentTimeMillis().toString())
                build()
            }
        }
    }

    /**
     * string() consumes the body, so every path that returns after it must attach a new body. For
     * example, "AAA.0123456789abcdefXYZ=" yields key part "AAA", IV "0123456789abcdef" and
     * ciphertext "XYZ=".
     */
    private fun decrypt(response: Response): Response {
        response.body()?.run {
            val text = this.string()
            val result = text.split(".")
            if (result.size != 2) {
                // Text that does not split into exactly two parts is passed through with its
                // original content type.
                return response.newBuilder().body(ResponseBody.create(contentType(), text)).build()
            }
            val rsaCode = result[0]
            val aesCodeAndKey = result[1]
            val aesKey = RSAUtils.decryptByPublicKey(
                Base64Utils.decode(rsaCode),
                Env.publicKey
            )
            val aesCode = Base64Utils.decode(aesCodeAndKey.substring(16, aesCodeAndKey.length))
            val aesIV = aesCodeAndKey.substring(0, 16)
            val json = CryptoUtil.aesDecrypt(
                aesCode,
                aesKey,
                aesIV.toByteArray(),
            )
            val mt = MediaType.parse("application/json")
            val newBody = ResponseBody.create(mt, json)
            return response.newBuilder()
                .header("Content-Type", "$mt")
                .header("Content-Length", "${newBody.contentLength()}")
                .body(newBody)
                .build()
        }
        // A response with no body is returned untouched.
        return response
    }
}
