package com.dorvarex.girgir.login.util

import android.content.Context
import com.dorvarex.girgir.framework.util.AppContextHolder

/**
 * The way (phone 3, WeChat 7, QQ 8, password 9) and avatar of the last login on this device, for
 * the "last login" tip of the one-key page.
 */
object LastLoginStore {
    private const val PREFS = "login_last_login"
    private const val KEY_TYPE = "login_type"
    private const val KEY_AVATAR = "avatar_url"

    private val prefs
        get() = AppContextHolder.getAppContext()!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun save(loginType: Int, avatarUrl: String) {
        prefs.edit().putInt(KEY_TYPE, loginType).putString(KEY_AVATAR, avatarUrl).apply()
    }

    @JvmStatic
    fun hasLoginType(): Boolean = prefs.contains(KEY_TYPE)

    @JvmStatic
    fun getLoginType(): Int = prefs.getInt(KEY_TYPE, 0)

    @JvmStatic
    fun getAvatarUrl(): String = prefs.getString(KEY_AVATAR, "") ?: ""
}
