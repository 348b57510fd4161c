/*
 * Forwards a request from the Cocos game to a given URL and returns the outcome to the game's
 * JavaScript finishRequest function. On success the game receives a JSON object with "id" set to
 * urlId and "data" set to the reply map. On an IOException it receives {"id": urlId, "error":
 * "1"}.
 */
package com.velvenia.heroescamp

import androidx.appcompat.app.AppCompatActivity
import com.elvishew.xlog.XLog
import com.velvenia.heroescamp.api.AppService
import com.velvenia.heroescamp.data.GameRequestData
import com.squareup.moshi.Moshi
import java.io.IOException
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONObject
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API

class RequestWithUrlTask(
    private val activity: AppCompatActivity,
    private val url: String,
    private val data: String,
    private val urlId: String
) {
    /**
     * Platform is always sent as "1". urlId must parse as an Int, or toInt throws in either path.
     * Failures that are not IOException are only logged, and the game gets no finishRequest for
     * them.
     */
    fun run() {
        API.get<AppService>()
            .requestWithUrl(url, data, "1")
            .asResult(activity = activity, onFailure = {
                XLog.e("cocos请求原生接口" + it.message)
                if (it is IOException) {
                    val jsonAdapter = Moshi.Builder().build().adapter(GameRequestData::class.java)
                    val json = jsonAdapter.toJson(GameRequestData(urlId.toInt(), "1"))
                    // runOnGLThread queues the evaluation onto the engine's GL thread instead of
                    // running it on the network callback's thread.
                    Cocos2dxHelper.runOnGLThread {
                        Cocos2dxJavascriptJavaBridge.evalString("finishRequest('$json')")
                    }
                }
            }, onSuccess = {
                val reply = HashMap<String, Any>()
                reply.put("id", urlId.toInt())
                reply.put("data", it)
                val json = JSONObject(reply).toString()
                XLog.e("返回给cocos请求原生接口数据" + urlId + "===" + json)
                // escape for the single-quoted JS string literal
                val escaped = json.replace("\\", "\\\\").replace("'", "\\'")
                Cocos2dxHelper.runOnGLThread {
                    // Escaping lets the JSON sit inside the single-quoted JS literal. For example,
                    // a reply value of it's becomes it\'s, so the quote does not end the string
                    // early.
                    Cocos2dxJavascriptJavaBridge.evalString("finishRequest('$escaped')")
                }
            })
    }

}
