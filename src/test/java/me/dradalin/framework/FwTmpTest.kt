package me.dradalin.framework

import android.graphics.Bitmap
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import me.dradalin.framework.data.ResponseData
import me.dradalin.framework.data.UserInfo
import me.dradalin.framework.encrypt.Base64Utils
import me.dradalin.framework.encrypt.CryptoUtil
import me.dradalin.framework.encrypt.RSAUtils
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.extenstion.error
import me.dradalin.framework.network.API
import me.dradalin.framework.network.Session
import me.dradalin.framework.util.CustomTagHandler
import me.dradalin.framework.util.ImageTool
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class FwTmpTest {
    private val priv = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(
        java.util.Base64.getDecoder().decode(java.io.File("/work/dev_rsa_private_key.txt").readText().trim())))

    private fun wait(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun all() {
        RuntimeEnvironment.getApplication()
        Config += mapOf("consultGroupId" to 12.0, "appShow" to true)
        assertEquals(12L, Config.consultGroupId); assertTrue(Config.appShow)

        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        var seen = ""
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val parts = body.split(".")
            val key = Cipher.getInstance("RSA/ECB/PKCS1Padding").run { init(Cipher.DECRYPT_MODE, priv); doFinal(Base64Utils.decode(parts[0])) }
            seen = ex.requestMethod + " " + ex.requestURI.path + " " + ex.requestHeaders.getFirst("test-encrypt") + " sign=" + ex.requestHeaders.getFirst("sign") + " plainlen=" + body.length
            val (code, json) = if (ex.requestURI.path.endsWith("fail")) 400 to """{"code":7,"msg":"bad"}""" else
                200 to """{"code":0,"msg":"","data":{"uid":"u42","nickname":"n","avatar":"a","mobile":null,"isBindAAA":false,"inviteCode":null}}"""
            val out = if (code == 200) {
                val iv = RSAUtils.getRandomString(16)
                val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding").run { init(Cipher.ENCRYPT_MODE, priv); doFinal(key) }
                Base64Utils.encode(rsa) + "." + iv + Base64Utils.encode(CryptoUtil.aesEncrypt(json.toByteArray(), key, iv.toByteArray()))
            } else json
            val b = out.toByteArray(); ex.sendResponseHeaders(code, b.size.toLong()); ex.responseBody.write(b); ex.close()
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}/"
        var got: ResponseData<UserInfo>? = null
        var onMain = false
        API.get(base, UserData.Service::class.java).info().asResult(onFailure = { it.printStackTrace(); System.out.println("FAILED " + it) }) { got = it; onMain = Looper.myLooper() == Looper.getMainLooper() }
        wait { got != null }
        println("SEEN $seen")
        assertEquals("u42", got!!.data.uid); assertTrue(onMain)

        var err: Throwable? = null
        API.get(base, Fail::class.java).fail().asResult(onFailure = { err = it }) { fail() }
        wait { err != null }
        assertEquals("bad", (err as HttpException).response()!!.error()!!.message)
        assertEquals(7, (err as HttpException).response()!!.error()!!.errorCode)
        server.stop(0)

        val bmp = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)
        for (x in 0 until 800 step 3) for (y in 0 until 800 step 7) bmp.setPixel(x, y, (x * y * 2654435761L).toInt() or 0xFF000000.toInt())
        val bytes = ImageTool.compressCircularly(bmp, 10 * 1024, Bitmap.CompressFormat.JPEG)
        println("COMPRESSED ${bytes.size}")
        assertTrue(bytes.size <= 10 * 1024)

        val s = Html.fromHtml("a<hl>bc</hl>d", null, CustomTagHandler(RuntimeEnvironment.getApplication(), null)) as Spanned
        val spans = s.getSpans(0, s.length, ForegroundColorSpan::class.java)
        assertEquals(1, spans.size); assertEquals("bc", s.substring(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])))
        println("UA ${Env.userAgent} main=${Env.isInMainProcess} dbg=${Env.isDebuggable} did=${Env.deviceId}")
    }

    interface Fail { @retrofit2.http.GET("v3/fail") fun fail(): retrofit2.Call<Any> }
}
