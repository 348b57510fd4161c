/*
 * OkHttp authenticator that logs the session out on any authentication challenge and returns null,
 * so the request is not retried.
 */
package me.dradalin.framework.network

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class SessionAuthenticator : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        Session.logout()
        return null
    }
}
