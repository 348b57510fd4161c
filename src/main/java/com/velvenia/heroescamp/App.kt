/*
 * Sets up process-wide services when the application starts, in a fixed sequence: the environment,
 * logging, and the two preference stores, then each listed initializer in list order, then the
 * InitUtils hooks, and YLHAd last.
 */
package com.velvenia.heroescamp

import android.app.Application
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.velvenia.heroescamp.init.RouterInit
import com.velvenia.heroescamp.init.SessionInit
import com.velvenia.heroescamp.init.SocialInit
import com.velvenia.heroescamp.init.TTAdInit
import com.velvenia.heroescamp.init.ViewInit
import ezy.handy.preference.PreferenceField
import me.dradalin.framework.Env
import me.dradalin.framework.util.InitUtils
import me.dradalin.framework.util.Prefs
import me.dradalin.framework.util.YLHAd

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Env.init(this)
        // Builds with DEBUG true log at every level. With DEBUG false, XLog is set to output
        // nothing.
        XLog.init(if (BuildConfig.DEBUG) LogLevel.ALL else LogLevel.NONE)
        PreferenceField.init(this)
        Prefs.init(this)

        listOf(RouterInit(), SessionInit(), SocialInit(), TTAdInit(), ViewInit()).forEach { it.init(this) }

        InitUtils.umInit(this)
        InitUtils.buglyInit(this)
        InitUtils.qiyuInit(this)
        InitUtils.gtInit(this)
        YLHAd.init(this)
    }
}
