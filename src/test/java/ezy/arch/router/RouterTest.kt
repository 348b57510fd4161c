/*
 * Checks Router dispatch. A scheme and a named interceptor are registered, then two routes map
 * paths to a RouteHandler class and to an Activity, and both are gated by that interceptor. While
 * the gate returns true, go still reports true but nothing runs and no activity starts. Once the
 * gate opens, the handler records the full URI, and the activity starts with repeated query keys
 * turned into a string array extra and with FLAG_ACTIVITY_NEW_TASK set. A URI with no route falls
 * back to ACTION_VIEW and succeeds only when the package manager resolves it.
 */
package ezy.arch.router

import android.app.Activity
import android.content.Intent
import android.content.pm.*
import android.net.Uri
import ezy.EzyTest
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RouterTest : EzyTest() {
    class Handler : RouteHandler {
        override fun handle(request: Request) { handled += "${request.uri}" }
    }

    object Gate : Interceptor {
        var stop = true
        override fun intercept(request: Request) = stop
    }

    companion object {
        /**
         * Kept in the companion because the router receives only Handler's class and creates the
         * instance itself, so the test has no instance to read. The list is shared by every test
         * in this class.
         */
        val handled = mutableListOf<String>()
    }

    @Test
    fun handlersRunAndNamedInterceptorsStopOrPass() {
        Router.addScheme("ezy")
        Router.addNamedInterceptor("ezyGate", Gate)
        Router.addRoute("ezy/handle", Handler::class.java, arrayOf("ezyGate"))
        Router.addRoute("ezy/page", Activity::class.java, arrayOf("ezyGate"))
        assertTrue(Router.of("ezy/handle").go(app) && Router.of("ezy/page").go(app))
        assertEquals(listOf<String>() to null, handled to shadowOf(app).nextStartedActivity)
        Gate.stop = false
        assertTrue(Router.of("ezy://ezy/handle?a=1").go(app) && Router.of("ezy/page?m=2&m=3").go(app))
        assertEquals(listOf("ezy://ezy/handle?a=1"), handled)
        val intent = shadowOf(app).nextStartedActivity
        assertArrayEquals(arrayOf("2", "3"), intent.getStringArrayExtra("m"))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun unroutedUriGoesOutAsActionView() {
        // Nothing is registered for this scheme and nothing resolves it yet, so go reports false.
        assertFalse(Router.of("ezyx://nothing").go(app))
        val uri = Uri.parse("market://details?id=a")
        // Registers a default activity for exactly this VIEW intent, so the fallback can now
        // resolve and start it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, uri), ResolveInfo().apply {
            isDefault = true
            activityInfo = ActivityInfo().apply { packageName = "market"; name = "Market" }
        })
        assertTrue(Router.of(uri).go(app))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to uri, intent.action to intent.data)
    }
}
