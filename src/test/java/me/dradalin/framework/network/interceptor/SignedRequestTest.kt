/*
 * Checks the request pipeline by reading what GameServer recorded for each call: method, headers,
 * form fields, whether the body was encrypted, and whether the reply is read back. The first check
 * runs the real app launch and phone login. The others call API.client or a service directly.
 */
package me.dradalin.framework.network.interceptor

import com.igexin.sdk.PushManager
import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.TEST_PASSWORD
import com.velvenia.heroescamp.TEST_PHONE
import com.velvenia.heroescamp.api.AppService
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.launchApp
import com.velvenia.heroescamp.nextActivity
import com.velvenia.heroescamp.phoneLogin
import devserver.GameServer
import me.dradalin.framework.Config
import me.dradalin.framework.Env
import me.dradalin.framework.UserData
import me.dradalin.framework.network.API
import me.dradalin.framework.network.Session
import me.dradalin.framework.util.Prefs
import okhttp3.FormBody
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SignedRequestTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun requestsGoOutSignedEncryptedThenPlainAndTheirRepliesAreRead() {
        GameServer.config["appShow"] = true
        launchApp()
        nextActivity()
        val config = GameServer.last("v3/app/config")!!
        assertEquals(200, config.status)
        assertTrue(config.encrypted)
        // Before login, the config call is encrypted and carries only key and platform. It has no
        // device-id and no authorization header, and its reply sets Config.appShow.
        assertEquals(mapOf("key" to "", "platform" to "1"), config.fields)
        assertEquals(Env.userAgent, config.headers["user-agent"])
        assertEquals("official", config.headers["channel"])
        assertNull(config.headers["device-id"])
        assertNull(config.headers["authorization"])
        assertTrue(Config.appShow)

        // Set before login; the login request is then expected to carry the device-id, android-id
        // and push client id headers.
        UserData.isAgreedPrivacyPolicy.value = true
        phoneLogin()
        idleUntil { GameServer.last("v3/user/info")?.status == 200 }
        val login = GameServer.last("v3/auth/login/phone")!!
        // The login request is expected to carry a test-encrypt header of "0" and its plain phone
        // and password fields.
        assertEquals("0", login.headers["test-encrypt"])
        assertEquals(mapOf("phone" to TEST_PHONE, "password" to TEST_PASSWORD), login.fields)
        assertEquals(Env.deviceId, login.headers["device-id"])
        assertEquals(Env.androidId, login.headers["android-id"])
        assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()), login.headers["gtcid"])
        // Once logged in, the user info call sends the new access token as a Bearer authorization
        // header.
        assertEquals("Bearer ${Session.token!!.accessToken}", GameServer.last("v3/user/info")!!.headers["authorization"])
    }

    @Test
    fun formPutGoesOutAsASignedJsonPut() {
        Prefs.apply("canCatch", true)
        val put = Request.Builder().url(GameServer.baseUrl() + "v3/user/name").put(FormBody.Builder().add("name", "camp").build()).build()
        API.client.newCall(put).execute().close()
        val got = GameServer.last("v3/user/name")!!
        // The form-encoded PUT arrives with its method kept and its name=camp field readable. The
        // server answers it with 404.
        assertEquals(listOf("PUT", mapOf("name" to "camp"), 404), listOf(got.method, got.fields, got.status))
    }

    @Test
    fun plainReplyToAnEncryptedRequestIsStillRead() {
        // The server sends its reply unencrypted, and the client still parses the data map from
        // it.
        GameServer.encryptReplies = false
        assertEquals(mapOf("appShow" to false), API[AppService::class].config("appShow", "1").execute().body()!!.data)
    }
}
