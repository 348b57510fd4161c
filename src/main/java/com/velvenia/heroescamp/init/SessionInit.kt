/*
 * Sets up Session with a token refresher that calls AuthService, then watches session state for
 * the whole app lifetime. When the session becomes authorized, user data is refreshed. When
 * authorization is lost after the initial state, user data is reset and the login screen opens as
 * a fresh task.
 */
package com.velvenia.heroescamp.init

import android.app.Application
import android.content.Intent
import com.velvenia.heroescamp.api.AuthService
import ezy.arch.initiator.Initializer
import ezy.arch.router.Router
import me.dradalin.framework.UserData
import me.dradalin.framework.network.API
import me.dradalin.framework.network.Session
import java.io.IOException

class SessionInit : Initializer {

    override fun init(app: Application) {
        Session.init(app, object : Session.TokenRefresher {
            // Runs the refresh call synchronously and returns the body only for a successful HTTP
            // status; an error status or an IOException yields null.
            override fun refresh(refreshToken: String): Session.Token? {
                try {
                    val response = API.get<AuthService>().refresh(refreshToken).execute()
                    if (response.isSuccessful) {
                        return response.body()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return null
            }
        })
        Session.state.observeForever {
            if (it.isAuthorized) {
                UserData.refresh()
            } else if (!it.isInitial) {
                UserData.reset()
                // NEW_TASK is required because go is given the Application rather than an
                // Activity; CLEAR_TASK removes the existing back stack.
                Router.of("login").flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).go(app)
            }
        }
    }
}
