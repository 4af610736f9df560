package com.dorvarex.girgir.login.util

import android.content.Context
import com.dorvarex.girgir.framework.util.AppContextHolder

/** Which EULA types the user agreed to on this device. */
object EulaUtil {
    private const val PREFS = "login_eula"

    private val prefs
        get() = AppContextHolder.getAppContext()!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun saveAgreed(eulaType: Int) {
        prefs.edit().putBoolean("agreed_$eulaType", true).apply()
    }

}
