package ezy.handy.extension

import android.content.Context
import android.content.pm.PackageManager

/**
 * The application's manifest meta-data value under [key] as a String, or null when absent.
 */
fun Context.meta(key: String): String? {
    val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
    return info.metaData?.get(key)?.toString()
}
