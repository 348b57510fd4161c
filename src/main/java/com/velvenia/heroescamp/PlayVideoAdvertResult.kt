package com.velvenia.heroescamp

import me.dradalin.framework.data.AdInfo
import me.dradalin.framework.data.ResponseData

/** The server's answer to playVideoAdvert, kept for the ad callbacks that report its logId to the game. */
class PlayVideoAdvertResult(val ad: ResponseData<AdInfo>)
