package ezy.arch.router.loader

/**
 * A module's route table (`ezy.arch.router.generated.RouteLoader_<module>`), loaded by [ezy.arch.router.Router.init].
 */
interface Loader {
    /** Registers the module's routes through [ezy.arch.router.Router.addRoute]. */
    fun load()
}
