/*
 * Keeps the signed-in user as LiveData whose value is never null, starting from a blank user. The
 * user's uid is copied into a separate LiveData and into Session.uid. refresh fetches the user
 * from the server and reset restores the blank one. Both go through update, which sets values
 * directly on the main thread and posts them from any other thread.
 */
package me.dradalin.framework

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import me.dradalin.framework.data.ResponseData
import me.dradalin.framework.data.UserInfo
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API
import me.dradalin.framework.network.Session
import retrofit2.Call
import retrofit2.http.GET

/**
 * 登录用户的信息；未登录时为空用户（uid 为 ""）。uid 同步到 Session.uid。
 */
object UserData : LiveData<UserInfo>(UserInfo("", "", "", null, false, null)) {

    interface Service {
        /** 当前登录用户 */
        @GET("v3/user/info")
        fun info(): Call<ResponseData<UserInfo>>
    }

    /**
     * Captures the blank initial user, so reset restores that same instance.
     */
    private val EMPTY = value

    val uid: LiveData<String> = MutableLiveData("")

    /** 是否已同意隐私政策；初值取自包名 SharedPreferences 的 "isAgreedPrivacyPolicy" */
    val isAgreedPrivacyPolicy = MutableLiveData(
        Env.app.getSharedPreferences(Env.app.packageName, Context.MODE_PRIVATE).getBoolean("isAgreedPrivacyPolicy", false)
    )

    override fun getValue(): UserInfo = super.getValue()!!

    /** 从服务器取登录用户 */
    fun refresh() {
        API.get<Service>().info().asResult { update(it.data) }
    }

    fun reset() = update(EMPTY)

    private fun update(info: UserInfo) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(info)
            (uid as MutableLiveData).value = info.uid
            Session.uid.set(info.uid)
        } else {
            // Off the main thread the value arrives later, so value may still return the old user
            // right after this call.
            postValue(info)
            (uid as MutableLiveData).postValue(info.uid)
            Session.uid.post(info.uid)
        }
    }
}
