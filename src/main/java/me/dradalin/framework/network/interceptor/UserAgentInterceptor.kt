/*
 * Rebuilds each outgoing request with a User-Agent header carrying the constructor's value;
 * addHeader appends, so any existing User-Agent is kept too.
 */
package me.dradalin.framework.network.interceptor

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val ua: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
                .newBuilder()
        request.addHeader("User-Agent", ua)
        return chain.proceed(request.build())
    }

}
