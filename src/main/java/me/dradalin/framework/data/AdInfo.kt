/*
 * Ad request record; giftId has no default, so callers must pass it explicitly, even as null.
 */
package me.dradalin.framework.data

data class AdInfo(
    val logId: String,
    val codeId: String,
    val type: String,
    val extra: String,
    val adLogId: String = "",
    val adIdVideo: Long = 0,
    val adType: Int = 0,
    val ad_platform: Int = 0,
    val giftId: Int?
)
