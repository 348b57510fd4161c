/*
 * Handles callbacks from the igexin push SDK by extending GTIntentService. Pass-through message
 * payloads are decoded from UTF-8 into JSON, and their title, content and routePath fields are
 * handed to NotificationUtil to show a local notification. The client id and SDK-delivered
 * notification events are only logged, and the other callbacks do nothing.
 */
package com.velvenia.heroescamp

import android.content.Context
import android.util.Log

import com.velvenia.heroescamp.util.NotificationUtil
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

import org.json.JSONObject

class GTAppService : GTIntentService() {
    val TAG = "GTAppService"

    override fun onReceiveServicePid(context: Context?, pid: Int) {

    }

    /**
     * 接收 cid
     */
    override fun onReceiveClientId(
        context: Context?,
        clientid: String?
    ) {
        // The client id is only logged here and is not stored or passed on.
        Log.e(TAG, "onReceiveClientId -> clientid = $clientid")
    }

    /**
     * 处理透传消息
     */
    override fun onReceiveMessageData(
        context: Context?,
        msg: GTTransmitMessage?
    ) {
        msg?.let {
            val messageData = msg.payload
        val messageStr = String(messageData, Charsets.UTF_8)
            // Any payload that is not valid JSON makes the constructor throw a JSONException,
            // which this method does not catch.
            val messageJson = JSONObject(messageStr)
            Log.e(TAG, "onReceiveMessageData messageJson is $messageJson")
            // optString does not throw for missing keys, but the non-null assertion throws if the
            // SDK passes a null context.
            NotificationUtil.showNotification(context!!, messageJson.optString("title"), messageJson.optString("content"), messageJson.optString("routePath"))
        }
    }

    override fun onReceiveOnlineState(
        context: Context?,
        online: Boolean
    ) {

    }

    override fun onReceiveCommandResult(
        context: Context?,
        gtCmdMessage: GTCmdMessage?
    ) {

    }

    override fun onNotificationMessageArrived(
        context: Context?,
        gtNotificationMessage: GTNotificationMessage?) {
        Log.e(TAG, "onNotificationMessageArrived ->")
        // Null messages are skipped, and this handler only logs the message without displaying
        // anything.
        gtNotificationMessage?.let {
            Log.e(TAG, "message is title" + gtNotificationMessage.title)
            Log.e(TAG, "message is content" + gtNotificationMessage.content)
        }
    }

    override fun onNotificationMessageClicked(
        context: Context?,
        gtNotificationMessage: GTNotificationMessage?
    ) {
        gtNotificationMessage?.let {
            Log.e(TAG, "onNotificationMessageClicked" + gtNotificationMessage.title)
        }
    }
}
