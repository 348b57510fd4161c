/*
 * Decides how a Request's URI is dispatched. Relative URIs, or URIs whose scheme is in schemes,
 * are looked up in the route table. Other URIs that are http or https, or that some installed
 * activity can view, are opened with ACTION_VIEW. A matched route first runs its named
 * interceptors in order, stopping at the first one that returns true. Its class is then either
 * created as a RouteHandler or started as an Activity, and intercept returns false when nothing
 * handles the URI.
 */
package ezy.arch.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ezy.arch.router.metadata.Route

class RouteInterceptor(private val schemes: Set<String>,
                       private val routes: Map<String, Route>,
                       private val namedInterceptors: Map<String, Interceptor>) : Interceptor {


    override fun intercept(request: Request): Boolean {
        // Routing is checked first, so a URI with a registered scheme never reaches the
        // ACTION_VIEW branch, even if another app could open it.
        return if (request.uri.isRelative || request.uri.scheme in schemes) {
            route(request, request.uri, request.context, request.intent)
        } else if ("http".equals(request.uri.scheme, ignoreCase = true)
                || "https".equals(request.uri.scheme, ignoreCase = true)
                || resolve(request.context, request.uri)) {
            view(request, request.uri, request.context, request.intent)
        } else {
            false
        }
    }


    private fun view(request: Request, uri: Uri, context: Context, intent: Intent): Boolean {
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return true
    }


    private fun route(request: Request, uri: Uri, context: Context, intent: Intent): Boolean {
        val route = match(uri)
        if (route != null) {
            // A listed interceptor name that is missing from namedInterceptors throws a
            // NullPointerException here.
            route.interceptors?.forEach { interceptorName ->
                if (namedInterceptors[interceptorName]!!.intercept(request)) return true
            }
            // The handler check comes before the Activity check. Exceptions from creating or
            // running the handler are only logged, and the route still counts as handled.
            if (RouteHandler::class.java.isAssignableFrom(route.clazz)) {
                try {
                    val handler = route.clazz.newInstance() as RouteHandler
                    handler.handle(request)
                } catch (e: ClassNotFoundException) {
                    Log.w(PKG, "There is no handler in module: ${route.clazz}.")
                } catch (e: Exception) {
                    Log.w(PKG, e.message)
                }
                return true
            }
            if (Activity::class.java.isAssignableFrom(route.clazz)) {
                intent.component = ComponentName(context, route.clazz)
                intent.putExtras(request.extras)
                // Query extras are put after request.extras, so a query key replaces an extra with
                // the same name.
                intent.putExtras(bundleQuery(uri))
                if (context is Activity) {
                    ActivityCompat.startActivityForResult(context, intent, request.requestCode, request.options)
                    // The transition is only overridden when an animation ID is positive; zero
                    // means no animation.
                    if (request.enterAnim > 0 || request.exitAnim > 0) {
                        context.overridePendingTransition(request.enterAnim, request.exitAnim)
                    }
                } else {
                    // A non-Activity context needs NEW_TASK to start an activity, and here
                    // requestCode and the animations are not used.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ContextCompat.startActivity(context, intent, request.options)
                }
                return true
            }
        }
        return false
    }

    private fun resolve(context: Context, uri: Uri): Boolean {
        return context.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, uri), PackageManager.MATCH_DEFAULT_ONLY) != null
    }

    private fun match(uri: Uri): Route? {
        return if (uri.isRelative) {
            routes[uri.path!!]
        } else {
            routes[uri.host!! + uri.path!!]
        }
    }

    private fun bundleQuery(uri: Uri): Bundle {
        val extras = Bundle()
        for (key in uri.queryParameterNames) {
            val values = uri.getQueryParameters(key)
            when {
                // A repeated key such as ?id=1&id=2 becomes the String array ["1","2"], and a
                // single value becomes a plain String.
                values.size > 1 -> extras.putStringArray(key, values.toTypedArray())
                values.size == 1 -> extras.putString(key, values[0])
            }
        }
        return extras
    }

    companion object {

        private const val PKG = "ezy.arch.router"
    }
}
