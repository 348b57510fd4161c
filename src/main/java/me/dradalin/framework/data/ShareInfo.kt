/*
 * Holds fixed text and image strings for one shareable item, plus mutable nullable style and
 * selection or start/end flags defaulting to 1 and false.
 */
package me.dradalin.framework.data

data class ShareInfo(
    val avatar: String,
    val title: String,
    val desc: String,
    val desc2: String,
    val qrCode: String,
    val url: String,
    var shareStyle: Int? = 1,
    var isSelect: Boolean? = false,
    var isStart: Boolean? = false,
    var isEnd: Boolean? = false
)
