/*
 * A bottom-anchored dialog shows a poster and shares it as an image through ShareSDK. Callers fill
 * it with load, then open it with showWithAction, which stores the success action in onSucceed.
 * Each share button renders the poster to a bitmap, compresses it off the main thread, and passes
 * it to ShareSDK with a platform key. The share callback runs the stored action on success and
 * dismisses the dialog on completion.
 */
package me.dradalin.framework.ui.dialog

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import ezy.handy.extension.toast
import ezy.sdk3rd.social.ShareSDK
import ezy.sdk3rd.social.sdk.OnCallback
import ezy.sdk3rd.social.share.media.MoImage
import ezy.ui.dialog.CustomDialog
import ezy.ui.widget.poster.Poster
import ezy.ui.widget.poster.PosterView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.dradalin.framework.R
import me.dradalin.framework.databinding.DialogSharePosterToWeixinBinding
import me.dradalin.framework.util.ImageTool

/**
 * The constructor takes an AppCompatActivity because share launches its coroutine in that
 * activity's lifecycleScope.
 */
class SharePosterToWeixinDialog(activity: AppCompatActivity) : CustomDialog(activity, 0) {

    /**
     * Only showWithAction sets this, and only the share success callback reads it. If the dialog
     * is opened with plain show(), it stays null and a successful share runs no action.
     */
    private var onSucceed: (() -> Unit)? = null

    private val binding = DataBindingUtil.inflate<DialogSharePosterToWeixinBinding>(
        ContextCompat.getSystemService(context, LayoutInflater::class.java)!!,
        R.layout.dialog_share_poster_to_weixin,
        vRoot,
        false
    )

    private val poster: PosterView
    init {

        setAnimation(AlphaAnimation(0f, 1f), AlphaAnimation(1f, 0f))
        setDimAmount(0.7f)
        window?.apply {
            // These three steps pin the window to the bottom edge, make it span the full width,
            // and let its height wrap the content.
            setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL)
            decorView.layoutParams = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setView(R.layout.dialog_share_poster_to_weixin)

        // The poster is looked up in vRoot only after setView has been called.
        poster = vRoot.findViewById(R.id.poster)

        vRoot.findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        vRoot.findViewById<View>(R.id.btn_friend).setOnClickListener {
            share(activity, "wxsession")
        }

        vRoot.findViewById<View>(R.id.btn_timeline).setOnClickListener {
            share(activity, "wxtimeline")
        }

        // postInvalidate queues a redraw of the poster once the dialog is on screen.
        setOnShowListener {
            poster.postInvalidate()
        }
    }

    /**
     * Returns this so calls can be chained, as in load(data).showWithAction { ... }.
     */
    fun load(data: Poster.PosterData): SharePosterToWeixinDialog {
        poster.load(data)
        return this
    }

    fun showWithAction(onShareSucceed: () -> Unit = {}) {
        onSucceed = onShareSucceed
        this.show()
        poster.invalidate()
    }

    private fun share(activity: AppCompatActivity, platform: String) {
        // If asBitmap returns null, nothing happens and no toast is shown. Inside the lambda, the
        // name poster refers to the bitmap, not the view.
        poster.asBitmap()?.let { poster ->
            activity.lifecycleScope.launch {
                // Compression runs on Dispatchers.Default, then the coroutine resumes in
                // lifecycleScope to call ShareSDK. The size argument is 300 * 1024 = 307,200.
                val bs = withContext(Dispatchers.Default) {
                    ImageTool.compressCircularly(poster, 300 * 1024, Bitmap.CompressFormat.JPEG)
                }
                ShareSDK.make(activity, MoImage(bs))
                    .share(platform, object : OnCallback<String> {
                        override fun onSucceed(target: Activity?, result: String?) {
                            onSucceed?.invoke()
                            activity.toast("分享成功")
                        }

                        // Here activity is the callback's own parameter, so it hides the dialog's
                        // constructor argument.
                        override fun onFailed(activity: Activity, code: Int, message: String?) {
                            activity.toast("分享失败")
                        }

                        // The dialog is dismissed here rather than in onSucceed or onFailed.
                        override fun onCompleted(activity: Activity?) {
                            dismiss()
                        }

                        override fun onStarted(activity: Activity?) {}
                    })
            }
        }
    }

    /**
     * Queries MediaStore for a row whose DATA column equals the file's absolute path. If a row is
     * found, the result is the FileProvider URI with that row's _ID appended. Otherwise a new row
     * is inserted and its URI is returned. The result is null if the query returns no cursor.
     */
    private fun toContentUri(context: Context, file: File): Uri? {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val filePath = file.absolutePath
        val cursor = context.contentResolver.query(
            uri,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=?",
            arrayOf(filePath),
            null
        )
        return cursor?.use {
            if (cursor.moveToFirst()) {
                // _ID is in the projection, so getColumnIndex finds the column here.
                val id: Int = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                Uri.withAppendedPath(
                    FileProvider.getUriForFile(
                        context,
                        context.packageName + ".fileprovider",
                        file
                    ), Integer.toString(id)
                )
            } else {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                context.contentResolver.insert(uri, values)
            }
        }
    }
}
