/*
 * Checks the Session token lifecycle against GameServer: the token is saved, restored after a
 * simulated restart and refreshed once it expires, and it is cleared when the server refuses a
 * refresh or rejects it. `restart` resets the session state in memory and reruns SessionInit,
 * which imitates a cold start.
 */
package me.dradalin.framework.network

import android.content.Context
import android.os.Looper
import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.init.SessionInit
import com.velvenia.heroescamp.login.LoginActivity
import com.velvenia.heroescamp.nextActivity
import com.velvenia.heroescamp.resetSessionState
import com.velvenia.heroescamp.signIn
import devserver.GameServer
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val app = AppRule()

    private fun restart() {
        resetSessionState()
        SessionInit().init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun tokenIsStoredRestoredAndRefreshedOnceExpired() {
        // A 1 s token lifetime means that sleeping 1.1 s is enough for isExpired to turn true.
        GameServer.tokenSeconds = 1
        signIn()
        val first = Session.token!!.accessToken
        assertFalse(Session.isExpired())
        Thread.sleep(1100)
        assertTrue(Session.isExpired())

        GameServer.tokenSeconds = 3600
        restart()
        // The restart finds the stored token expired and refreshes it without blocking, so the
        // check waits for the access token to change.
        idleUntil { Session.token?.accessToken != first }
        assertEquals(200, GameServer.last("v3/auth/refresh")!!.status)
        val refreshed = Session.token!!.accessToken
        restart()
        // A second restart reads the refreshed token back from storage unchanged and not expired.
        assertEquals(refreshed, Session.token!!.accessToken)
        assertFalse(Session.isExpired())

        // Runs on a worker thread and joins it. Calling refresh directly yields a new token even
        // though the current one has not expired.
        thread { Session.refresh() }.join()
        assertNotEquals(refreshed, Session.token!!.accessToken)
        assertTrue(Session.isAuthorized())
    }

    @Test
    fun refusedRefreshAtStartLeavesTheAppSignedOut() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).edit()
            .putString("session.token", """{"accessToken":"old","refreshToken":"old","expiresAt":0}""").commit()
        restart()
        idleUntil { Session.token == null }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(400, GameServer.last("v3/auth/refresh")!!.status)
        assertFalse(Session.state.value.isAuthorized)
    }

    @Test
    fun unauthorizedReplyLogsOutToLogin() {
        // The server does not know these tokens, so the user info call gets 401; the session then
        // logs out and opens LoginActivity.
        Session.login(Session.Token("unknown", "unknown", 3600))
        assertEquals(LoginActivity::class.java.name, nextActivity().component?.className)
        assertEquals(401, GameServer.last("v3/user/info")!!.status)
        assertFalse(Session.isAuthorized())
    }
}
