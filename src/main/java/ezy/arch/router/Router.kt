package ezy.arch.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import ezy.arch.router.loader.Loader
import ezy.arch.router.metadata.Route

object Router {
    private const val PKG = "ezy.arch.router"
    private val schemes = LinkedHashSet<String>()
    private val routeTable = LinkedHashMap<String, Route>()
    private val namedInterceptors = LinkedHashMap<String, Interceptor>()
    private val interceptors = mutableListOf<Interceptor>(RouteInterceptor(schemes, routeTable, namedInterceptors))

    fun init(modules: Array<String>) {
        modules.map { it.replace("[^0-9a-zA-Z_]+".toRegex(), "") }
                .forEach {
                    try {
                        val clazz = Class.forName("$PKG.generated.RouteLoader_$it")
                        val loader = clazz.newInstance() as Loader
                        loader.load()
                    } catch (e: ClassNotFoundException) {
                        Log.w(PKG, "There is no Loader in module: $it.")
                    } catch (e: Exception) {
                        Log.w(PKG, e.message)
                    }
                }
    }

    fun addScheme(vararg scheme: String) {
        schemes.addAll(scheme)
    }

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(0, interceptor)
    }

    fun addNamedInterceptor(name: String, interceptor: Interceptor) {
        namedInterceptors[name] = interceptor
    }

    fun addRoute(route: String, clazz: Class<*>, interceptors: Array<String>?) {
        routeTable[route] = Route(route, clazz, interceptors?.asList())
    }

    fun of(uri: String): Call {
        return of(Uri.parse(uri))
    }

    fun of(uri: Uri): Call {
        return Call(uri, interceptors)
    }

    class Call(private var uri: Uri, private val interceptors: List<Interceptor>) {
        private val intent = Intent()
        private val extras = Bundle()
        private var requestCode = 0
        private var enterAnim = 0
        private var exitAnim = 0
        private var options: Bundle? = null


        /**
         * Go to the URI.
         *
         * @param context the context
         * @return `true` if it's handled successful, otherwise `false`
         * @see .go
         */
        fun go(context: Context): Boolean {
            val request = Request(context, uri, intent, extras, requestCode, enterAnim, exitAnim, options)
            interceptors.forEach { if (it.intercept(request)) return true }
            return false
        }

        /**
         * Go to the URI.
         *
         * @param fragment the fragment
         * @return `true` if it's handled successful, otherwise `false`
         * @see .go
         */
        infix fun go(fragment: Fragment): Boolean {
            return go(fragment.activity!!)
        }

        /**
         * @param uri URI for navigation
         * @return [Call]
         */
        infix fun uri(uri: Uri): Call {
            this.uri = uri
            return this
        }

        /**
         * Add extras data.
         *
         * @see Intent.putExtras
         *
         * @param bundle extras data
         * @return [Call]
         */
        infix fun extras(bundle: Bundle): Call {
            extras.putAll(bundle)
            return this
        }

        /**
         * Add extras data.
         *
         * @param block extras data
         * @return [Call]
         */
        infix fun extras(block: Bundle.() -> Unit): Call {
            block(extras)
            return this
        }

        /**
         * Modify [.intent].
         *
         * @see Intent.putExtras
         *
         * @param block block to modify the [.intent]
         * @return [Call]
         */
        infix fun intent(block: Intent.() -> Unit): Call {
            block(intent)
            return this
        }

        /**
         * @param flags [Intent.setFlags]
         * @return [Call]
         */
        infix fun flags(flags: Int): Call {
            intent.flags = flags
            return this
        }

        /**
         * The request code for [Activity.startActivityForResult].
         *
         * @param code request code
         * @return [Call]
         */
        infix fun requestCode(code: Int): Call {
            this.requestCode = code
            return this
        }

        /**
         * Sets the entering and exiting animation resource IDs.
         */
        fun transition(enter: Int = 0, exit: Int = 0): Call {
            enterAnim = enter
            exitAnim = exit
            return this
        }

        /**
         * Addition data for activities which support the [Call.transition] animation.
         *
         * @see Activity.startActivity
         *
         * @param bundle addition data for activities
         * @return [Call]
         */
        infix fun options(bundle: Bundle): Call {
            this.options = bundle
            return this
        }


    }


}
