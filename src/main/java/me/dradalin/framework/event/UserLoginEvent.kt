package me.dradalin.framework.event

/**
 * 用户登陆事件
 */
class UserLoginEvent
