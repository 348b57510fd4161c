package me.dradalin.framework.ui

/**
 * ArchActivity drives this contract: onSetupUI once, then onLoadData(true).
 */
interface ArchView {

    /**
     * View 控件是否已初始化完成
     */
    val isInitialized: Boolean

    /**
     * 初始化 View
     */
    fun onSetupUI()

    /**
     * 加载数据接口
     */
    fun onLoadData(isRefresh: Boolean)
}
