/*
 * Sends a URL to the router: addresses starting with "http" go to the web route, links with the
 * app scheme lose that prefix, and anything else passes through unchanged.
 */
package me.dradalin.framework.util

import android.content.Context
import android.util.Log
import ezy.arch.router.Router
import java.net.URLEncoder

object RouteUtil {


    @JvmStatic
    fun route(context: Context, url: String) {


        if (url.isNullOrBlank())
            return

        Log.e("Route--->", url)
        // The prefix check also matches "https" addresses.
        if (url.startsWith("http")) {
            routeH5(context, url)
        } else {

            if (url.contains("wzzy://")) {
                // strip the app scheme so the router receives the bare path
                routeResult(context, url.replace("wzzy://", ""))
            } else {
                routeResult(context, url)
            }
        }
    }

    @JvmStatic
    fun routeResult(context: Context, url: String) {
        Router.of(url).go(context)
    }

    @JvmStatic
    fun routeH5(context: Context, url: String) {
        // Encoding keeps characters such as "&" or "?" in the target address inside the single url
        // parameter.
        val encode = URLEncoder.encode(url, "utf-8")
        Router.of("web?url=${encode}").go(context)
    }
}
