/*
 * Keeps the app's single auth token in memory, saves it to SharedPreferences through a TokenStore,
 * and publishes whether the user is authorized through LiveData. init must run first: it installs
 * the store and the refresher, loads the saved token and, if that token has expired, refreshes it
 * on a background task before marking the session initialized. login, logout and refresh all go
 * through setToken, which saves the token and recomputes the absolute expiry time. isInitial is
 * true in state only for the value posted by startup.
 */
package me.dradalin.framework.network

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import com.app.hubert.guide.NewbieGuide
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object Session {

    data class State(val isAuthorized: Boolean, val isInitial: Boolean)

    /**
     * LiveData whose getValue throws NullPointerException instead of returning null, so reading it
     * before any value is set fails.
     */
    class SessionLiveData<T>: LiveData<T> {
        constructor(value: T): super(value)
        constructor():super()

        override fun getValue(): T {
            return super.getValue() ?: throw NullPointerException()
        }

        fun post(value: T) {
            // Equality is structural for data classes, so posting a State equal to the current one
            // does nothing.
            if (value == this.value) return
            super.postValue(value)
        }

        fun set(value: T) {
            super.setValue(value)
        }
    }

    @Keep
    data class Token(
            val accessToken: String? = null,
            val refreshToken: String? = null,
            val expiresIn: Int = 0,
            val isTestUser:Boolean = false
    )

    val uid = SessionLiveData<String>("")

    /**
     * Stays false until the startup token check finishes, which after an async refresh happens
     * later on the main thread.
     */
    var isInitialized = false
        private set

    val state: SessionLiveData<State> = SessionLiveData(State(false, true))

    private var context: Context? = null

    private var tokenValue: Token? = null

    private var tokenStore: TokenStore? = null

    /**
     * Absolute expiry in epoch milliseconds; 0 when there is no refresh token, so isExpired then
     * reports true.
     */
    private var expiration = 0L

    val token: Token?
        get() = tokenValue

    private var tokenRefresher: TokenRefresher? = null


    internal fun setToken(value: Token?) {
        // An equal token skips both the store write and the expiry reset.
        if (tokenValue == value) return

        tokenValue = value
        tokenStore?.save(value)
        // For example, expiresIn 3600 set at time T gives an expiration of T + 3,600,000 ms.
        expiration = if (value?.refreshToken != null) System.currentTimeMillis() + value.expiresIn * 1000L else 0
    }

    fun init(context: Context, refresher: TokenRefresher) {
        this.context = context
        tokenStore = TokenLocalStore(context.applicationContext)
        tokenRefresher = refresher
        // Startup failures are printed and swallowed, so isInitialized can stay false.
        try {
            initializeToken()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Authorized means only that a refresh token is present; logout's empty Token has none.
     */
    fun isAuthorized(): Boolean = tokenValue?.refreshToken != null

    fun isExpired(): Boolean = System.currentTimeMillis() > expiration

    private fun initializeToken() {
        setToken(tokenStore?.load())

        if (isAuthorized()) {
            if (isExpired()) {
                // Both non-null assertions hold because isAuthorized has just checked
                // refreshToken.
                val refreshToken = tokenValue!!.refreshToken!!

                // The refresh runs off the main thread and its result is applied on the main
                // thread; a null result clears the token, and the posted state then shows
                // unauthorized.
                object: AsyncTask<Any, Any, Token?>() {
                    override fun doInBackground(vararg params: Any): Token? = tokenRefresher?.refresh(refreshToken)

                    override fun onPostExecute(tk: Token?) {
                        isInitialized = true
                        setToken(tk)
                        state.post(Session.State(isAuthorized = isAuthorized(), isInitial = true))
                    }
                }.execute()
            } else {
                isInitialized = true
                state.post(Session.State(isAuthorized = true, isInitial = true))
            }
        } else {
            isInitialized = true
        }
    }

    /**
     * Calls the refresher on the calling thread, and does nothing when there is no refresh token.
     */
    fun refresh() {
        tokenValue?.refreshToken?.let { refreshToken ->
            setToken(tokenRefresher?.refresh(refreshToken))
        }
    }

    fun login(tk: Token) {
        setToken(tk)
        state.post(State(true, false))
    }

    fun logout() {
        // Stores an empty Token rather than null, so the store writes an entry instead of removing
        // the key.
        setToken(Token())
        state.post(State(false, false))
        clearNewGuideCache()
    }


    /**
     * Resets the seven guide labels and the saved game progress in the same package-named
     * preferences file that holds the token.
     */
    private fun clearNewGuideCache() {
        val context = context ?: return
        try {
            NewbieGuide.resetLabel(context, "gameMencen1")
            NewbieGuide.resetLabel(context, "gameMencen2")
            NewbieGuide.resetLabel(context, "gameMencen3")
            NewbieGuide.resetLabel(context, "gameMencen4")
            NewbieGuide.resetLabel(context, "gameMencen5")
            NewbieGuide.resetLabel(context, "gameMencen6")
            NewbieGuide.resetLabel(context, "gameMencen7")
            val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.putInt("gameMengCount", 0)
            edit.putString("gameData", "")
            edit.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface TokenStore {
        fun save(token: Session.Token?)

        fun load(): Session.Token?
    }

    interface TokenRefresher {
        fun refresh(refreshToken: String): Session.Token?
    }

    /**
     * Saves an absolute expiresAt instead of the relative expiresIn; load turns it back into
     * seconds remaining.
     */
    private class TokenLocalStore(val context: Context) : TokenStore {

        val key = "session.token"

        override fun save(value: Session.Token?) {
            val json = when (value) {
                null -> null
                else -> JSONObject().put("accessToken", value.accessToken).put("refreshToken", value.refreshToken).put("expiresAt", System.currentTimeMillis() + value.expiresIn * 1000L).put("isTestUser", value.isTestUser).toString()
            }

            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().also {
                if (json != null) {
                    it.putString(key, json)
                } else {
                    it.remove(key)
                }
            }.apply()
        }

        override fun load(): Session.Token? {

            val json = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getString(key, null)
            return when {
                json != null -> try {
                    with(JSONObject(json)) {
                        // For example, expiresIn 3600 saved at T and loaded at T+600 s gives 3000;
                        // a token already past expiry gives a negative value, rounded down.
                        Session.Token(getString("accessToken"), getString("refreshToken"), Math.floorDiv(optLong("expiresAt") - System.currentTimeMillis(), 1000L).toInt(), optBoolean("isTestUser"))
                    }
                } catch (e: JSONException) {
                    // Unparseable JSON or missing required fields are treated as having no saved
                    // session.
                    null
                }
                else -> null
            }
        }

    }

}
