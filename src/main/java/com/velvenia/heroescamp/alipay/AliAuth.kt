/*
 * Runs an Alipay authorization and reports success to the Cocos script layer. start fetches an
 * auth info string from AppService.auth and passes it to auth. auth runs the SDK's AuthTask off
 * the main thread and wraps the outcome in AliAuthResult. On success it binds the returned
 * authCode through AppService.bind, then calls the script function finishName with the given type.
 */
package com.velvenia.heroescamp.alipay

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.AuthTask
import com.elvishew.xlog.XLog
import com.velvenia.heroescamp.api.AppService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

object AliAuth {
     fun start(activity: AppCompatActivity, type: String) {

         API.get<AppService>().auth("", "1")
                 .asResult(activity) {
                     auth(activity, it.data.data, type)
                 }


     }

     internal fun auth(activity: AppCompatActivity, info: String, type: String) {
          // The coroutine is tied to the activity's lifecycle, so it is cancelled when the
          // activity is destroyed.
          activity.lifecycleScope.launch {

              val result = withContext(Dispatchers.IO) {
                  try {
                    AuthTask(activity).authV2(info, true).let(::AliAuthResult)
                  } catch (e: Throwable) {
                      e.printStackTrace()
                    AliAuthResult(emptyMap())
                  }
              }

              // 授权结果
              if (result.isSuccessful) {

                  XLog.e("授权成功")
                  API.get<AppService>().bind(result.authCode!!).asResult(activity) {

                      // The script call is posted to the Cocos GL thread; a type of "wx" evaluates
                      // finishName('wx').
                      Cocos2dxHelper.runOnGLThread {
                            XLog.e("原生调用cocos==========")
                            Cocos2dxJavascriptJavaBridge.evalString("finishName('$type')");
                        }

                  }
              } else {
                  XLog.e("授权失败")
              }
          }
     }
}
