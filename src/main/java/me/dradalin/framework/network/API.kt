package me.dradalin.framework.network

import android.os.Handler
import android.os.Looper
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ezy.handy.extension.meta
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import me.dradalin.framework.Env
import me.dradalin.framework.network.interceptor.NewSignInterceptor
import me.dradalin.framework.network.interceptor.SessionInterceptor
import me.dradalin.framework.network.interceptor.SyncServerTimeInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Retrofit 服务：API.get<T>()、API[T::class]、API.get(baseUrl, T::class.java)（baseUrl 为 null 时取
 * manifest meta-data API_BASE_URL）。回调在主线程。
 */
object API {

    val moshi: Moshi = Moshi.Builder()
        .add(StringToDoubleAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { SessionInterceptor(Env.app).intercept(it) } // the current Application, not the first one
            .addInterceptor(NewSignInterceptor(Env.apiKey))
            .addInterceptor(SyncServerTimeInterceptor())
            .authenticator(SessionAuthenticator())
            .build()
    }

    private val defaultBaseUrl: String by lazy { Env.app.meta("API_BASE_URL")!! }

    private val mainHandler = Handler(Looper.getMainLooper())

    private val retrofits = ConcurrentHashMap<String, Retrofit>()

    private val services = ConcurrentHashMap<Pair<String, Class<*>>, Any>()

    inline fun <reified T> get(): T = get(null, T::class.java)

    operator fun <T : Any> get(c: KClass<T>): T = get(null, c.java)

    @Suppress("UNCHECKED_CAST")
    fun <T> get(baseUrl: String?, service: Class<T>): T {
        val url = baseUrl ?: defaultBaseUrl
        return services.getOrPut(url to service) { retrofit(url).create(service) } as T
    }

    private fun retrofit(baseUrl: String): Retrofit = retrofits.getOrPut(baseUrl) {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .callbackExecutor { mainHandler.post(it) }
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }
}
