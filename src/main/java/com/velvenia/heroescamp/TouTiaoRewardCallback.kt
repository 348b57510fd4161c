/*
 * Reports a rewarded ad's outcome to the game's JavaScript on the GL thread. Code 0 calls failAd
 * with the message, and code 1 calls finishAd with the logId from the server's ad reply. Both
 * strings pass through escapeForJs first. Any other code does nothing.
 */
package com.velvenia.heroescamp

import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

class TouTiaoRewardCallback(private val result: PlayVideoAdvertResult) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        when (code) {
            0 -> {
                Cocos2dxHelper.runOnGLThread {
                    Cocos2dxJavascriptJavaBridge.evalString("failAd('${msg.escapeForJs()}')");
                }
            }
            1 -> {
                Cocos2dxHelper.runOnGLThread {
                    Cocos2dxJavascriptJavaBridge.evalString("finishAd('" + result.ad.data.logId.escapeForJs() + "')");
                }
            }
        }
    }
}
