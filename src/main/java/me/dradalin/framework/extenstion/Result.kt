package me.dradalin.framework.extenstion

import android.app.Activity
import ezy.ui.dialog.DialogUtil
import me.dradalin.framework.data.ResponseError
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Enqueues the call. A 2xx reply with a body goes to [onSuccess]; a non-2xx reply (an HttpException,
 * its body the server's error envelope {code, msg}), an empty 2xx body (KotlinNullPointerException)
 * or a transport error goes to [onFailure]. [complete] runs after either. Callbacks run on the main
 * thread and are skipped once [activity] is finishing or destroyed. [loading] shows a loading dialog
 * over [activity] while the call runs.
 */
fun <T> Call<T>.asResult(
    activity: Activity? = null,
    loading: Boolean = false,
    complete: (() -> Unit)? = null,
    onFailure: (Throwable) -> Unit = DefaultOnFailure(),
    onSuccess: (T) -> Unit
) {
    val dialog = if (loading && activity != null) DialogUtil.showLoading(activity) else null
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            done {
                when {
                    !response.isSuccessful -> onFailure(HttpException(response))
                    body == null -> onFailure(KotlinNullPointerException("empty body"))
                    else -> onSuccess(body)
                }
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) = done { onFailure(t) }

        private fun done(result: () -> Unit) {
            dialog?.dismiss()
            if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
            result()
            if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
            complete?.invoke()
        }
    })
}

/**
 * The server's error envelope {code, msg} from a failed reply's body, or null if it has none.
 */
fun Response<*>.error(): ResponseError? = try {
    errorBody()?.string()?.let { JSONObject(it) }?.let {
        ResponseError(it.optInt("code"), it.optString("msg"))
    }
} catch (e: Exception) {
    null
}
