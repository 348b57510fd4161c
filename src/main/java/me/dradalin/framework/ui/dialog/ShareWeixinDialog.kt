/*
 * Shows a bottom-sheet poster built from a ShareInfo with a generated QR code. The user can close
 * it, save a screenshot of the poster to the gallery, or share that screenshot as a compressed
 * image through ShareSDK. The share goes to the "wxsession" or "wxtimeline" platform. show() must
 * be called to wire the buttons, bind the data and display the dialog. onAction receives 1 for the
 * close buttons and 2 for save or share.
 */
package me.dradalin.framework.ui.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import ezy.handy.extension.toast
import ezy.sdk3rd.social.ShareSDK
import ezy.sdk3rd.social.sdk.OnCallback
import ezy.sdk3rd.social.share.media.MoImage
import ezy.ui.dialog.BottomDialog
import ezy.ui.extension.click

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.dradalin.framework.R
import me.dradalin.framework.data.ShareInfo
import me.dradalin.framework.databinding.DialogShareWeixinBinding
import me.dradalin.framework.databinding.ItemShareBinding
import me.dradalin.framework.extenstion.view.screenshot
import me.dradalin.framework.util.FileUtil
import me.dradalin.framework.util.ImageTool

class ShareWeixinDialog(activity: AppCompatActivity) : BottomDialog(activity, 0) {

    /**
     * Inflated against vRoot without attaching, then installed as the dialog content in init.
     */
    private val binding = DataBindingUtil.inflate<DialogShareWeixinBinding>(
        ContextCompat.getSystemService(
            context, LayoutInflater::class.java
        )!!, R.layout.dialog_share_weixin, vRoot, false
    )

    private var itemShare: ItemShareBinding? = null

    init {
        setView(binding.root)
        setCanceledOnTouchOutside(true)
    }

    fun show(activity: AppCompatActivity, data: ShareInfo, onAction: (isShare: Int) -> Unit) {
        binding.btnClose.click {
            onAction(1)
            dismiss()
        }
        binding.tvSaveClose.click {
            onAction(1)
            dismiss()
        }
        binding.btnFriend.click {
            onAction(2)
            share(activity, "wxsession")
        }
        binding.btnTimeline.click {
            onAction(2)
            share(activity, "wxtimeline")
        }
        binding.ivSaveImg.click {
            onAction(2)
            val bitmap = binding.flItem.screenshot()
            FileUtil.saveImageToGallery(context, bitmap!!, true)
            dismiss()
        }
        // Posting defers the sizing until after layout, so ivPost.width is measured rather than
        // still 0.
        binding.root.post {
            val width = binding.ivPost.width
            Log.e("hjx", "" + width)
            // bottom bar matches the poster width, height scales with it but is at least 80dp
            val layoutParams = binding.llBottom.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = width
            // The bar keeps a 1080:340 ratio, e.g. a 1080px poster gives 340px and 540px gives
            // 170px, then is raised to 80dp if smaller.
            var height = (width * 340 / 1080f).toInt()
            height = max(height, dp2px(80f))
            layoutParams.height = height
            binding.llBottom.layoutParams = layoutParams
        }

        binding.item = data
        // The QR bitmap is encoded synchronously on the calling thread at 95dp square, before
        // show() makes the dialog visible.
        val bm = QRCodeEncoder.syncEncodeQRCode(data.qrCode, dp2px(95f), Color.BLACK)
        binding.ivQrCode.setImageBitmap(bm)

        show()
    }

    private fun share(activity: AppCompatActivity, platform: String) {
        // The screenshot is taken before the coroutine starts, so it captures the view on the main
        // thread.
        val bitmap = binding.flItem.screenshot()

        activity.lifecycleScope.launch {
            val bs = withContext(Dispatchers.Default) {
                // Compression runs on Dispatchers.Default with a 300 * 1024 = 307,200 byte figure
                // and JPEG format.
                ImageTool.compressCircularly(bitmap!!, 300 * 1024, Bitmap.CompressFormat.JPEG)
            }
            ShareSDK.make(activity, MoImage(bs))
                .share(platform, object : OnCallback<String> {
                    override fun onStarted(act: Activity?) {}
                    override fun onSucceed(act: Activity?, result: String?) {
                        activity.toast("分享成功")
                    }

                    override fun onFailed(activity: Activity, code: Int, t: String?) {
                        activity.toast("分享失败")
                    }

                    // The dialog is dismissed here, once ShareSDK reports completion, rather than
                    // right after the click.
                    override fun onCompleted(act: Activity?) {
                        dismiss()
                    }
                })
        }
    }
    /**
     * Converts dp to pixels using the dialog's context.
     */
    private fun dp2px(dp: Float) = me.dradalin.framework.util.CommonUtil.dp2px(context, dp)

}
