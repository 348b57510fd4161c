// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api), which no registry serves: only the members this app calls.
package com.qiyukf.unicorn.api

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

object Unicorn {
    var appKey: String? = null
        private set
    var options: YSFOptions? = null
        private set
    var imageLoader: UnicornImageLoader? = null
        private set
    private var user: YSFUserInfo? = null

    /** The visitor info last handed to [setUserInfo] (what the service staff would see). */
    val userInfo: YSFUserInfo? get() = user

    @JvmStatic
    fun init(context: Context, appKey: String, options: YSFOptions, imageLoader: UnicornImageLoader): Boolean {
        this.appKey = appKey
        this.options = options
        this.imageLoader = imageLoader
        return true
    }

    @JvmStatic
    fun setUserInfo(info: YSFUserInfo?): Boolean {
        user = info
        return true
    }

    /** The chat screen: a plain fragment showing [title] (no service staff can be reached here). */
    @JvmStatic
    fun newServiceFragment(title: String, source: ConsultSource, titleBar: View?): Fragment =
        ServiceMessageFragment().apply { arguments = bundleOf("title" to title, "groupId" to source.groupId) }
}

class ServiceMessageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            text = arguments?.getString("title")
        }
}

class ConsultSource(val uri: String?, val title: String?, val custom: String?) {
    var groupId: Long = 0
    var robotFirst: Boolean = false
}

class YSFUserInfo {
    var userId: String? = null
    /** JSON array of the visitor's fields. */
    var data: String? = null
}

class YSFOptions {
    var statusBarNotificationConfig = StatusBarNotificationConfig()
    var onBotEventListener: OnBotEventListener? = null
}

class StatusBarNotificationConfig {
    var notificationSmallIconId: Int = 0
}

abstract class OnBotEventListener {
    /** A link tapped in a bot message; true when handled. */
    open fun onUrlClick(context: Context?, url: String?): Boolean = false
}

interface UnicornImageLoader {
    fun loadImageSync(uri: String?, width: Int, height: Int): Bitmap?
    fun loadImage(uri: String?, width: Int, height: Int, listener: ImageLoaderListener?)
}

interface ImageLoaderListener {
    fun onLoadComplete(bitmap: Bitmap)
    fun onLoadFailed(e: Throwable?)
}
