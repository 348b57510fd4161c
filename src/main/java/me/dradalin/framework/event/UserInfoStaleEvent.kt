package me.dradalin.framework.event

/**
 * 用户信息过时事件
 */
class UserInfoStaleEvent
