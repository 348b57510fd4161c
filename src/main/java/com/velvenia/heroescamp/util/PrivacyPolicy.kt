/*
 * Keeps two privacy-consent booleans in the SharedPreferences file named after the package: the
 * login-page agreement and the dialog choice. Writes use apply, which saves asynchronously. The
 * dialog flag reads false until it has been set.
 */
package com.velvenia.heroescamp.util

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

// 隐私协议的同意状态，存于以包名命名的 SharedPreferences（与 PreferenceField 默认的同一份）

private const val KEY_AGREED = "isAgreedPrivacyPolicy"
private const val KEY_AGREED_DIALOG = "isAgreedPrivacyPolicyDialog"

/**
 * The preferences are looked up again on each access rather than cached.
 */
private val Application.prefs: SharedPreferences
    get() = getSharedPreferences(packageName, Context.MODE_PRIVATE)

/** 登录页勾选的用户协议与隐私政策 */
fun Application.isAgreedPrivacyPolicy(agreed: Boolean) = prefs.edit().putBoolean(KEY_AGREED, agreed).apply()

/** 是否已在隐私弹窗中选择“同意” */
fun Application.isAgreedPrivacyPolicyDialog(): Boolean = prefs.getBoolean(KEY_AGREED_DIALOG, false)

fun Application.isAgreedPrivacyPolicyDialog(agreed: Boolean) = prefs.edit().putBoolean(KEY_AGREED_DIALOG, agreed).apply()
