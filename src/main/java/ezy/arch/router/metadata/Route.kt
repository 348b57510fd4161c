package ezy.arch.router.metadata

/**
 * A route: its [path], the activity or [ezy.arch.router.RouteHandler] class it opens, and the names of the
 * interceptors to run first.
 */
class Route(val path: String, val clazz: Class<*>, val interceptors: List<String>?)
