/*
 * Checks where SplashActivity routes. A signed-in start loads the cloud config from GameServer
 * into Config and then opens AppActivity. An expired token opens LoginActivity. With the server
 * socket closed, a signed-in start still opens AppActivity and records no config request.
 */
package com.velvenia.heroescamp

import com.velvenia.heroescamp.login.LoginActivity
import devserver.GameServer
import java.net.ServerSocket
import me.dradalin.framework.Config
import me.dradalin.framework.network.API
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule
    val app = AppRule()

    private fun opened() = nextActivity().component?.className

    @Test
    fun signedInStartLoadsTheCloudConfigThenOpensTheGame() {
        signIn()
        GameServer.config["consultGroupId"] = 42
        GameServer.config["privacyUrl"] = GameServer.baseUrl() + "files/p2.html"
        launchApp()
        assertEquals(AppActivity::class.java.name, opened())
        assertEquals(42L to GameServer.config["privacyUrl"], Config.consultGroupId to Config.privacyUrl)
        // consultGroupId is set back to 0 so the 42 does not carry into later tests through
        // Config.
        Config += mapOf("consultGroupId" to 0L)
    }

    @Test
    fun expiredTokenGoesToLoginAndADownServerStillRoutes() {
        GameServer.tokenSeconds = 1
        signIn()
        // Sleeping 1.1 s outlasts the one-second token lifetime set above, so the stored token has
        // expired by launch.
        Thread.sleep(1100)
        launchApp()
        assertEquals(LoginActivity::class.java.name, opened())

        GameServer.tokenSeconds = 3600
        signIn()
        val socket = GameServer::class.java.getDeclaredField("socket").apply { isAccessible = true }
        (socket.get(null) as ServerSocket).close()
        socket.set(null, null)
        // Evicting pooled connections stops the next request from reusing a connection opened
        // before the socket was closed.
        API.client.connectionPool().evictAll()
        GameServer.received.clear()
        try {
            launchApp()
            assertEquals(AppActivity::class.java.name, opened())
            assertEquals(null, GameServer.last("v3/app/config"))
        } finally {
            // Restarted on 18080 in finally, even if an assertion fails, so later tests can still
            // reach the server.
            GameServer.start(18080)
        }
    }
}
