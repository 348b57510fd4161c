package com.velvenia.heroescamp.data

import com.squareup.moshi.JsonClass

/** 交给游戏的登录信息（loginSuc） */
@JsonClass(generateAdapter = true)
data class GameToken(
    val userAgent: String,
    val did: String,
    val uid: String,
    val token: String,
    val serverDebug: Boolean
)
