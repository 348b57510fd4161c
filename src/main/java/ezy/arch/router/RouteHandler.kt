package ezy.arch.router

/**
 * Route handler.
 */
interface RouteHandler {
    /**
     * Handle the route.
     *
     * @param request [Request]
     */
    fun handle(request: Request)
}
