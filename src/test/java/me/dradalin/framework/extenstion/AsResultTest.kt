/*
 * Drives app flows through GameServer replies. With androidAppraisal set in the config reply, the
 * splash opens the web screen with androidUrl, and does so only once. A wrong password shows the
 * server's message as a toast and leaves the session unauthorized.
 */
package me.dradalin.framework.extenstion

import android.os.Looper
import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.WebActivity
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.latestToast
import com.velvenia.heroescamp.launchApp
import com.velvenia.heroescamp.nextActivity
import com.velvenia.heroescamp.phoneLogin
import com.velvenia.heroescamp.signIn
import devserver.GameServer
import me.dradalin.framework.network.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AsResultTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun splashRoutesOnceFromTheConfigReply() {
        signIn()
        GameServer.config["androidAppraisal"] = true
        launchApp()
        val web = nextActivity()
        assertEquals(WebActivity::class.java.name, web.component?.className)
        assertEquals(GameServer.config["androidUrl"], web.getStringExtra("url"))
        shadowOf(Looper.getMainLooper()).idle()
        // Once the main looper is drained, no second activity start is queued, so routing happens
        // only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun failureShowsTheServersMessage() {
        phoneLogin(password = "wrong")
        // The login reply arrives without blocking, so the check waits until some toast has been
        // shown.
        idleUntil { latestToast() != null }
        assertEquals("密码错误", latestToast())
        assertFalse(Session.isAuthorized())
    }
}
