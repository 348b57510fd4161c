/*
 * Finds the single SyncServerTimeInterceptor on API.client and sets its private minResponseTime to
 * Long.MAX_VALUE by reflection. It then makes one config call against a server whose clock runs an
 * hour ahead and checks that Env.serverTime follows that skew.
 */
package me.dradalin.framework.network.interceptor

import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.api.AppService
import devserver.GameServer
import me.dradalin.framework.Env
import me.dradalin.framework.network.API
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncServerTimeInterceptorTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun serverDateSetsTheServerTime() {
        val interceptor = API.client.interceptors().filterIsInstance<SyncServerTimeInterceptor>().single()
        SyncServerTimeInterceptor::class.java.getDeclaredField("minResponseTime")
            .apply { isAccessible = true }.setLong(interceptor, Long.MAX_VALUE)
        GameServer.clockSkewMillis = 3_600_000
        API[AppService::class].config("", "1").execute()
        // A skew of 3,600,000 ms is expected, within a 2,000 ms tolerance for call time and clock
        // reads.
        assertEquals(3_600_000.0, (Env.serverTime - System.currentTimeMillis()).toDouble(), 2_000.0)
    }
}
