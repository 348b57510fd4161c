package com.velvenia.heroescamp

import android.content.Intent
import com.velvenia.heroescamp.login.LoginActivity
import com.velvenia.heroescamp.login.LoginByPhoneActivity
import ezy.arch.router.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoutesTest {
    @get:Rule
    val app = AppRule()

    private fun go(uri: String): Intent {
        // Fails at once if Router reports the URI as unhandled, before waiting for the started
        // activity.
        assertTrue(Router.of(uri).go(RuntimeEnvironment.getApplication()))
        return nextActivity()
    }

    private fun assertOpens(screen: Class<*>, intent: Intent) = assertEquals(screen.name, intent.component?.className)

    @Test
    fun everyRouteNameReachesItsScreenWithItsQueryAsExtras() {
        signIn()
        mapOf("login" to LoginActivity::class.java, "login/phone" to LoginByPhoneActivity::class.java,
            "web" to WebActivity::class.java, "online/custom" to XbConsultActivity::class.java,
            "main" to AppActivity::class.java, "pushRoute" to PushRouteActivity::class.java
        ).forEach { (name, screen) ->
            val intent = go("$name?from=test&name=$name")
            assertOpens(screen, intent)
            assertEquals(name, intent.getStringExtra("name"))
        }
    }

    @Test
    fun signedOutUsersGoToLoginAndWebAndAppSchemeUrlsAreTaken() {
        // No signIn in this test, so both routes must open LoginActivity instead of their own
        // screens.
        listOf("main", "online/custom").forEach { assertOpens(LoginActivity::class.java, go(it)) }
        val url = "https://h5.example/page?id=7"
        val web = go(url)
        assertOpens(WebActivity::class.java, web)
        // A plain https URL goes to WebActivity with the whole URL, query included, in the url
        // extra.
        assertEquals(url, web.getStringExtra("url"))
        val phone = go("wzzy://login/phone?from=push")
        assertOpens(LoginByPhoneActivity::class.java, phone)
        assertEquals("push", phone.getStringExtra("from"))
    }
}
