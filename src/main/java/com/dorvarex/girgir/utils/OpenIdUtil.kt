package com.dorvarex.girgir.utils

import com.dorvarex.girgir.framework.auth.Auth

/** The third-party open id the user signed in with; empty after a phone login or none. */
object OpenIdUtil {
    fun getOpenId(): String = Auth.loginInfo?.openId ?: ""
}
