package com.velvenia.heroescamp.init

import android.app.Application
import ezy.arch.initiator.Initializer

class TTAdInit : Initializer {

    override fun init(app: Application) {
    }
}
