// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: only the members this app calls.
package com.igexin.sdk

import android.content.Context
import android.content.pm.PackageManager
import com.igexin.sdk.message.GTTransmitMessage
import java.util.UUID

class PushManager private constructor() {
    private var logger: IUserLoggerInterface? = null

    /** Registers this install: makes its client id once, keeps it, and hands it to the push service. */
    fun initialize(context: Context) {
        val prefs = prefs(context)
        val cid = prefs.getString(KEY_CID, null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString(KEY_CID, it).apply() }
        logger?.log("initialize: clientid = $cid")
        service(context)?.onReceiveClientId(context, cid)
    }

    fun setDebugLogger(context: Context, logger: IUserLoggerInterface?) {
        this.logger = logger
    }

    /** The client id made by [initialize]; null before this install was registered. */
    fun getClientid(context: Context): String? = prefs(context).getString(KEY_CID, null)

    /** The GTIntentService the manifest declares, which gets the client id and the messages. */
    private fun service(context: Context): GTIntentService? {
        val cls = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SERVICES).services
            ?.mapNotNull { runCatching { Class.forName(it.name) }.getOrNull() }
            ?.firstOrNull { GTIntentService::class.java.isAssignableFrom(it) }
        return cls?.getDeclaredConstructor()?.newInstance() as GTIntentService?
    }

    private fun prefs(context: Context) = context.getSharedPreferences("getui", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_CID = "clientid"
        private val instance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager = instance

        /** Hands a pass-through message to the push service (onReceiveMessageData), as the push network would. */
        @JvmStatic
        fun deliver(context: Context, payload: ByteArray) {
            instance.logger?.log("message: ${payload.size} bytes")
            instance.service(context)?.onReceiveMessageData(context, GTTransmitMessage(payload))
        }
    }
}
