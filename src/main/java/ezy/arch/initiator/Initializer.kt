package ezy.arch.initiator

import android.app.Application

/**
 * A unit of application start-up work, run by the Application class.
 */
interface Initializer {
    fun init(app: Application)
}
