/*
 * Declares the Retrofit form-encoded POST endpoints the app calls: cloud config, Alipay
 * authorisation and binding, the rewarded video ad, game-forwarded requests, and share info. Each
 * method returns a Call for the caller to run. Paths are relative to the Retrofit base URL, except
 * in requestWithUrl, where the @Url argument gives the address and is resolved against the base
 * URL when relative.
 */
package com.velvenia.heroescamp.api

import me.dradalin.framework.data.AdInfo
import me.dradalin.framework.data.NewShareInfo
import me.dradalin.framework.data.ResponseData
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface AppService {

    /** 云配置；key 为空取全部，platform "1" 为安卓 */
    @FormUrlEncoded
    @POST("v3/app/config")
    fun config(@Field("key") key: String, @Field("platform") platform: String): Call<ResponseData<Map<String, Any>>>

    /** 支付宝授权参数（data.data 交给 AuthTask.authV2） */
    @FormUrlEncoded
    @POST("v3/alipay/auth")
    fun auth(@Field("scope") scope: String, @Field("platform") platform: String): Call<ResponseData<AuthInfo>>

    /** 用支付宝授权码绑定实名 */
    @FormUrlEncoded
    @POST("v3/alipay/bind")
    fun bind(@Field("auth_code") authCode: String): Call<ResponseData<Map<String, Any>>>

    /** 激励视频广告位 */
    @FormUrlEncoded
    @POST("v3/ad/video")
    fun playVideoAdvert(@Field("data") data: String, @Field("extra") extra: String): Call<ResponseData<AdInfo>>

    /** 游戏经原生转发的请求；整个回复交回游戏 */
    @FormUrlEncoded
    @POST
    fun requestWithUrl(@Url url: String, @Field("data") data: String, @Field("platform") platform: String): Call<Map<String, Any>>

    /** 分享信息 */
    @FormUrlEncoded
    @POST("v3/app/share")
    fun share(@Field("type") type: String, @Field("role_id") roleId: String): Call<ResponseData<NewShareInfo>>

    /**
     * Holds the authorisation parameter string that the auth endpoint returns inside its
     * ResponseData.
     */
    data class AuthInfo(val data: String)
}
