/*
 * Holds settings in a mutable map seeded with defaults; each typed property reads the entry named
 * like it, so values merged through putAll or += appear on the next read.
 */
package me.dradalin.framework

/**
 * 云配置
 */
object Config {

    private val items = HashMap<String, Any>(
        mapOf(
            "isDisplayScreen" to false,
            "privacyUrl" to "https://h5.example/pages/privacy.html",
            "protocolUrl" to "https://h5.example/pages/protocol.html",
            "androidUrl" to "http://store.example/",
            "consultRobotFirst" to false,
            "consultGroupId" to 0L,
            "androidAppraisal" to false,
            "appShow" to false
        )
    )

    /**
     * No default exists for h5host, so it is null until a merged map supplies it.
     */
    val h5host: Any? get() = items["h5host"]

    /**
     * Only keys whose current value is a Long are converted, so consultGroupId 12.0 is stored as
     * 12L; other keys, including new ones, keep the incoming value.
     */
    fun putAll(from: Map<String, Any>) {
        // Moshi reads JSON numbers as Double: a Long default (consultGroupId) stays a Long
        items.putAll(from.mapValues { (k, v) -> if (items[k] is Long && v is Number) v.toLong() else v })
    }

    operator fun plusAssign(from: Map<String, Any>) = putAll(from)

    /**
     * 是否显示首页导流界面
     */
    val isDisplayScreen: Boolean by items

    /**
     * 隐私协议
     */
    val privacyUrl: String by items

    /**
     * 使用协议
     */
    val protocolUrl: String by items

    /**
     * 安卓商店
     */
    val androidUrl: String by items

    /**
     * 会诊 先自动回复机器人问答
     */
    val consultRobotFirst: Boolean by items

    /**
     * 会诊 群组id
     */
    val consultGroupId: Long by items

    /**
     * 安卓评价
     */
    val androidAppraisal: Boolean by items

    /**
     * app隐藏
     */
    val appShow: Boolean by items
}
