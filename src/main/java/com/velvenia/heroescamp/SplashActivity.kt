/*
 * Starts the app by initialising preferences and requesting the remote configuration, then routes
 * to the right first screen. A successful response is merged into the global Config, and splash
 * and "canCatch" flags are stored before start runs. The completion callback also calls start, so
 * start can run without new data and then routes on whatever Config already holds. start picks
 * between a web page, the main activity and login, then closes the splash.
 */
package com.velvenia.heroescamp

import android.content.Context
import android.content.Intent
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.elvishew.xlog.XLog
import com.velvenia.heroescamp.api.AppService
import ezy.arch.router.Router
import ezy.handy.argument.ArgumentString
import ezy.handy.preference.PreferenceBoolean
import me.dradalin.framework.Config
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API
import me.dradalin.framework.network.Session
import me.dradalin.framework.ui.ArchActivity
import me.dradalin.framework.util.Prefs

class SplashActivity : ArchActivity(R.layout.activity_splash) {
    private val TAG = "SplashActivity"
    private val isShowProgress: String by ArgumentString()
    private var mTTAdNative: TTAdNative? = null
    private var mTTAdManager: TTAdManager? = null
    private var mIsStarted = false//判断是否已经启动或者是不是从来没启动过，
    private var isShowSplash by PreferenceBoolean()
    /**
     *第三方开屏广告加载超时时间（毫秒）
     */

    private val mLoadAdvertTime = 2000
//    是否点击开屏结果页了
    private var mIsClickAdvert = false

    private var isLaunched: Boolean by PreferenceBoolean()
    private var isOpenSound: Boolean by PreferenceBoolean()
    private var isAgreedPrivacyPolicy: Boolean by PreferenceBoolean()

    private var mIsTimeout = true

    private var mHasJump = true

    override fun onSetupUI() {
        // Prefs is set up before getData because the success handler writes "canCatch" through
        // Prefs.apply.
        Prefs.init(this)
        getData()
    }
    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getData() {
        // The first lambda is the completion callback and the trailing one handles a successful
        // response; both end in start.
        API[AppService::class].config("", "1").asResult(this, complete = {
            start()
        }) { response ->
            Config += response.data
            isShowSplash = Config.isDisplayScreen
            // Release builds always store false; other build types copy Config.appShow.
            Prefs.apply("canCatch", if (BuildConfig.BUILD_TYPE == "release") false else Config.appShow)
            start()
        }
    }

    private fun start(){
        XLog.e( "原生启动页面")
        // Only a session that is both unexpired and authorized reaches the main screens; any other
        // session state goes to the login route.
        if (!Session.isExpired() && Session.isAuthorized()){
            if(Config.androidAppraisal){
                Router.of("web")
                    .extras { putString("url",Config.androidUrl) }
                    .go(this)
            }else{
                startActivity(Intent(this, AppActivity::class.java))
            }
        }else {
            Router.of("login").go(this)
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish()
    }

}
