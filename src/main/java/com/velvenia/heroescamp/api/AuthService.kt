/*
 * Retrofit endpoints for session tokens: refresh with a refresh token, third-party login, and
 * phone-password login. Refresh declares a bare Session.Token as its reply, while both logins
 * declare it wrapped in ResponseData, so their callers read the token differently.
 */
package com.velvenia.heroescamp.api

import me.dradalin.framework.data.ResponseData
import me.dradalin.framework.network.Session
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthService {

    /** 刷新令牌；回复即令牌本身 */
    @FormUrlEncoded
    @POST("v3/auth/refresh")
    fun refresh(@Field("refresh_token") refreshToken: String): Call<Session.Token>

    /** 第三方登录（platform "weixin"，code 为授权码） */
    @FormUrlEncoded
    @POST("v3/auth/login/3rd")
    fun login3rd(@Field("platform") platform: String, @Field("code") code: String): Call<ResponseData<Session.Token>>

    /** 手机号密码登录 */
    @FormUrlEncoded
    @POST("v3/auth/login/phone")
    fun loginByPhone(@Field("phone") phone: String, @Field("password") pwd: String): Call<ResponseData<Session.Token>>
}
