/*
 * Handles a Throwable as a function call, and acts only while an activity is in the foreground. An
 * HTTP error shows the server's message through onError, and a JSON data error shows a parse-error
 * toast. I/O errors are ignored. Subclasses can override onError to change how server errors are
 * shown.
 */
package me.dradalin.framework.extenstion

import com.squareup.moshi.JsonDataException
import ezy.handy.extension.toast
import java.io.IOException
import kotlin.KotlinNullPointerException
import me.dradalin.framework.Env
import me.dradalin.framework.data.ResponseError
import me.dradalin.framework.util.CommonUtil
import retrofit2.HttpException

open class DefaultOnFailure: (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        if (Env.isDebuggable) {
            throwable.printStackTrace()
        }
        // Both toasts need a foreground activity as context, so with none nothing is shown.
        val context = Env.foregroundActivity
        if (context != null) {
            throwable.printStackTrace()
            when (throwable) {
                is HttpException -> {
                    onError(throwable.response()?.error())
                }
                is IOException -> {
                    // ignored
                }
                is JsonDataException -> {
                    context.toast("数据解析异常")
                    throwable.printStackTrace()
                }
                is KotlinNullPointerException -> {
                    Env.isDebuggable
                }
            }
        }
    }

    open fun onError(error: ResponseError?) {
        // A null error, a null message or a blank message all become "", which suppresses the
        // toast.
        val msg = error?.message?.takeUnless { it.isBlank() }.orEmpty()
        val context = Env.foregroundActivity
        if (context != null && msg.isNotEmpty()) {
            CommonUtil.showToast(context, msg)
        }
    }
}
