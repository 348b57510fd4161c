/*
 * Passes the Application to InitUtils.csjInit when the app starts.
 */
package com.velvenia.heroescamp.init

import android.app.Application
import ezy.arch.initiator.Initializer
import me.dradalin.framework.util.InitUtils

class TTAdInit : Initializer {

    override fun init(app: Application) {
        InitUtils.csjInit(app)
    }
}
