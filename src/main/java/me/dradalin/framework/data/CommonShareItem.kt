/*
 * Share poster item. Only resId and shareInfo take part in equals and hashCode, while the mutable
 * body fields, such as isSelected and qrBitmap, do not.
 */
package me.dradalin.framework.data

import android.graphics.Bitmap

data class CommonShareItem(
    val resId: Int,
    val shareInfo: NewShareInfo
) {

    var user: UserInfo? = null //用户
    var isStart: Boolean = false //是否显示起始海报
    var isEnd: Boolean = false //是否截至
    var isSelected: Boolean = false //是否选择

    var qrBitmap: Bitmap? = null
    var isUpdated: Boolean = false
}
