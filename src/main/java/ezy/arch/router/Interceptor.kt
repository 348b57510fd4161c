package ezy.arch.router

/**
 * Interceptor for [Request]
 */
interface Interceptor {
    /**
     * Intercept the [Request], and return `true` if it's intercepted as expected.
     *
     * @param request [Request]
     * @return return `true` if it's intercepted as expected, otherwise `false`
     */
    fun intercept(request: Request): Boolean
}
