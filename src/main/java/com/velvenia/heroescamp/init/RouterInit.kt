/*
 * Configures the app router at startup by registering the "app" module and the "wzzy" scheme, plus
 * two interceptors. A named "login" interceptor sends requests without an authorized session to
 * the "login" route. A global interceptor forwards http and https URIs to a web route, passing the
 * URL along.
 */
package com.velvenia.heroescamp.init

import android.app.Application
import com.elvishew.xlog.XLog
import ezy.arch.initiator.Initializer
import ezy.arch.router.Interceptor
import ezy.arch.router.Request
import ezy.arch.router.Router
import me.dradalin.framework.network.Session

class RouterInit : Initializer {

    override fun init(app: Application) {
        Router.init(arrayOf("app"))
        Router.addScheme("wzzy")
        Router.addNamedInterceptor("login", LoginInterceptor())
        Router.addInterceptor(WebInterceptor())
    }

    class LoginInterceptor : Interceptor {
        override fun intercept(request: Request): Boolean {
            // Logs every URI it sees at error level. If Session is not authorized, it opens
            // "login" from the request's context and returns true; otherwise it returns false.
            XLog.e("route = ${request.uri}")
            if (!Session.isAuthorized()) {
                Router.of("login").go(request.context)
                return true
            }
            return false
        }
    }

    class WebInterceptor(val web: String = "web") : Interceptor {
        override fun intercept(request: Request): Boolean {
            val url = request.uri.toString()
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Router.of(web).extras { putString("url", url) }.go(request.context)
                return true
            }
            return false
        }
    }

}
