/*
 * Writes bitmaps into the shared image collection through MediaStore and deletes file trees.
 * saveImageToGallery inserts an empty row first, then streams JPEG bytes into it, and deletes the
 * row again if no bytes were written, so a failed save leaves no blank entry.
 */
package me.dradalin.framework.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import ezy.handy.extension.toast
import java.io.File

object FileUtil {

    /** Saves [bitmap] as a JPEG in the gallery (Pictures); returns whether it was saved. */
    fun saveImageToGallery(context: Context, bitmap: Bitmap, showToast: Boolean = false): Boolean {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH is only set from API 29 on; below that the column is left out.
            if (Build.VERSION.SDK_INT >= 29) put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        // saved is false when insert returned null, when openOutputStream returned null, or when
        // compress or the stream threw.
        val saved = uri != null && try {
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if (!saved && uri != null) resolver.delete(uri, null, null)
        // The toast text depends only on saved.
        if (showToast) context.toast(if (saved) "已保存到相册" else "保存失败")
        return saved
    }

    /** Deletes the folder (or file) at [path] with everything in it. */
    fun deleteFolder(path: String): Boolean = File(path).deleteRecursively()
}
