package me.dradalin.framework.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object ImageTool {

    /**
     * Compresses [bitmap] into at most [maxBytes]: lowers the quality step by step to 10, then
     * scales the picture down by 0.8 each round, until it fits (or the picture is 1×1).
     */
    fun compressCircularly(bitmap: Bitmap, maxBytes: Int, format: Bitmap.CompressFormat): ByteArray {
        var bmp = bitmap
        var quality = 100
        while (true) {
            val bytes = ByteArrayOutputStream().also { bmp.compress(format, quality, it) }.toByteArray()
            if (bytes.size <= maxBytes || (bmp.width <= 1 && bmp.height <= 1)) {
                if (bmp !== bitmap) bmp.recycle()
                return bytes
            }
            if (quality > 10) {
                quality -= 10
            } else {
                val scaled = Bitmap.createScaledBitmap(bmp, maxOf(1, bmp.width * 4 / 5), maxOf(1, bmp.height * 4 / 5), true)
                if (bmp !== bitmap) bmp.recycle()
                bmp = scaled
            }
        }
    }
}
