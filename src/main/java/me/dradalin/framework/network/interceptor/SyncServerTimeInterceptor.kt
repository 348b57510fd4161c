/*
 * Measures each request's round trip and, whenever a response arrives faster than every earlier
 * synced one, passes its Date header time to Env.syncServerTime.
 */
package me.dradalin.framework.network.interceptor

import java.io.IOException

import me.dradalin.framework.Env

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpDate

/**
 * SyncServerTimeInterceptor
 * <p/>
 * 校正时间
 *
 */
class SyncServerTimeInterceptor : Interceptor {

    private var minResponseTime = Long.MAX_VALUE

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestAt = System.nanoTime()
        val response = chain.proceed(chain.request())
        val responseAt = System.nanoTime()

        val dur = responseAt - requestAt
        // Only a new fastest round trip may update, since less delay means the server's Date is
        // closer to now; e.g. 80 ms syncs, a later 120 ms is skipped, and a missing Date returns
        // early leaving minResponseTime unchanged.
        if (dur < minResponseTime) {
            val serverTime = response.headers()?.get("Date")?.let { HttpDate.parse(it) } ?: return response
            Env.syncServerTime(serverTime.time)
            minResponseTime = dur
        }
        return response
    }
}
