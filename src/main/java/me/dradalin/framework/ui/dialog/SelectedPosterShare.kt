/*
 * Shares a screenshot of a share dialog's first fully visible list item to the given platform.
 * Invoking it captures that item's first child off the main thread, compresses it to JPEG, decodes
 * it back and hands it to ShareSDK with the dialog's callback.
 */
package me.dradalin.framework.ui.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import ezy.sdk3rd.social.ShareSDK
import ezy.sdk3rd.social.share.media.MoImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.dradalin.framework.extenstion.view.screenshot
import me.dradalin.framework.util.ImageTool

internal class SelectedPosterShare(private val dialog: CommonShareDialog,
                                   private val platform: String) : () -> Unit {
    override fun invoke() {
        val lm = dialog.binding.list.layoutManager ?: return
        // If no item is fully visible, no view is found and the method returns.
        val firstView = lm.findViewByPosition((lm as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()) ?: return

        // Only the item's first child is captured, so the item needs at least one child.
        if (firstView !is ViewGroup || firstView.childCount <= 0) return

        dialog.activity.lifecycleScope.launch {
            val bmp = withContext(Dispatchers.IO) {
                firstView.getChildAt(0).screenshot()
            }
            if (bmp != null) {
                try {
                    // The size target is 300 * 1024 = 307200 bytes, and a null result skips
                    // sharing.
                    val bs = ImageTool.compressCircularly(bmp, 300 * 1024, Bitmap.CompressFormat.JPEG)
                            ?: return@launch
                    val img = BitmapFactory.decodeByteArray(bs, 0, bs.size)
                    ShareSDK.make(dialog.activity, MoImage(img))
                            .share(platform, dialog.shareCallback)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }
}
