/*
 * Builds share visuals: a QR bitmap encoded off the main thread and a greeting title from the
 * item's user.
 */
package me.dradalin.framework.data

import android.graphics.Bitmap
import android.graphics.Color
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import ezy.handy.extension.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.dradalin.framework.Env

suspend fun getQrImage(url:String): Bitmap {
   return withContext(Dispatchers.IO){
       // Encoding runs on the IO dispatcher with a white foreground and no logo; the size is 95dp
       // via the foreground activity, else 100.
       QRCodeEncoder.syncEncodeQRCode(
           url,
           Env.foregroundActivity?.dp(95f) ?: 100,
           Color.WHITE,
           Color.parseColor("#66000000"),
           null
       )
   }
}

// 标题，昵称超过6个字符时截断
fun CommonShareItem.title(): String {
    // A null user or nickname leaves only the greeting.
    var spellName = user?.nickname ?: ""
    if (spellName.length > 6) {
        // A 9-character nickname becomes 6 characters plus "...".
        spellName = "${spellName.substring(0,6)}..."
    }
    return  "Hi,我是$spellName"
}
