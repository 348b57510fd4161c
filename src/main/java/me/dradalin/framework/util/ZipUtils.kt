/*
 * Unpacks a zip archive into a folder, one entry at a time. It creates folders for directory
 * entries and a file's parent folders before writing it, and it overwrites files that already
 * exist.
 */
package me.dradalin.framework.util

import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipInputStream

object ZipUtils {

    /** Extracts the zip file [zipFile] into the folder [outDir]. */
    fun unZipFolder(zipFile: String, outDir: String) {
        ZipInputStream(FileInputStream(zipFile)).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val target = File(outDir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    // copyTo copies only the current entry, because ZipInputStream reports end of
                    // stream where the entry ends.
                    target.outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }
}
