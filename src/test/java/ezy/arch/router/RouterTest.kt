package ezy.arch.router

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    class Handler : RouteHandler {
        override fun handle(request: Request) { handled += "${request.uri}" }
    }

    class Gate(var stop: Boolean) : Interceptor {
        var seen = 0
        override fun intercept(request: Request) = stop.also { seen++ }
    }

    companion object {
        val handled = mutableListOf<String>()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun handlersRunAndNamedInterceptorsStopOrPass() {
        handled.clear()
        val gate = Gate(true)
        Router.addScheme("ezy")
        Router.addNamedInterceptor("ezyGate", gate)
        Router.addRoute("ezy/handle", Handler::class.java, arrayOf("ezyGate"))
        Router.addRoute("ezy/page", Activity::class.java, arrayOf("ezyGate"))
        assertTrue(Router.of("ezy/handle").go(app))
        assertEquals(emptyList<String>(), handled)
        gate.stop = false
        assertTrue(Router.of("ezy://ezy/handle?a=1").go(app))
        assertEquals(listOf("ezy://ezy/handle?a=1"), handled)
        assertTrue(Router.of("ezy/page?k=1&m=2&m=3").extras { putInt("n", 4) }.go(app))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Activity::class.java.name, intent.component!!.className)
        assertEquals("1" to 4, intent.getStringExtra("k") to intent.getIntExtra("n", 0))
        assertArrayEquals(arrayOf("2", "3"), intent.getStringArrayExtra("m"))
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(3, gate.seen)
    }

    @Test
    fun unroutedUriGoesOutAsActionView() {
        assertFalse(Router.of("ezyx://nothing").go(app))
        val uri = Uri.parse("market://details?id=a")
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, uri), ResolveInfo().apply {
            isDefault = true
            activityInfo = ActivityInfo().apply { packageName = "market"; name = "Market" }
        })
        assertTrue(Router.of(uri).go(app))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to uri, intent.action to intent.data)
    }
}
