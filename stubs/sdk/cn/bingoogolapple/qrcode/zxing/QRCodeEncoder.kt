// Stand-in for the BGA QR code library (cn.bingoogolapple.qrcode), which no registry serves: only the members this app calls, on com.google.zxing:core.
package cn.bingoogolapple.qrcode.zxing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeEncoder {

    /** A [size] x [size] QR code of [content], with [logo] (if any) drawn at its centre over a fifth of its side. */
    @JvmStatic
    @JvmOverloads
    fun syncEncodeQRCode(content: String, size: Int, foregroundColor: Int = Color.BLACK,
                         backgroundColor: Int = Color.WHITE, logo: Bitmap? = null): Bitmap {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "utf-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 0
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h) { if (matrix[it % w, it / w]) foregroundColor else backgroundColor }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        if (logo != null) {
            val side = minOf(w, h) / 5
            val left = (w - side) / 2
            val top = (h - side) / 2
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + side, top + side), null)
        }
        return bitmap
    }
}
