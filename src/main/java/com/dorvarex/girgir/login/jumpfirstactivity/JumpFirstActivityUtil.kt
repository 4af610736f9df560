package com.dorvarex.girgir.login.jumpfirstactivity

import android.content.Intent
import com.dorvarex.girgir.framework.util.AppContextHolder
import log.LogUtil

/**
 * Leaves the login flow for the app's first screen, the home screen MainActivity, then lets the
 * caller close its own page.
 */
object JumpFirstActivityUtil {

    const val FIRST_ACTIVITY = "com.dorvarex.girgir.home.MainActivity"

    @JvmStatic
    fun handle(afterJump: () -> Unit) {
        val context = AppContextHolder.getAppContext()
        if (context != null) {
            val intent = Intent()
            intent.setClassName(context, FIRST_ACTIVITY)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtil.errorWithCause("JumpFirstActivityUtil", "start $FIRST_ACTIVITY failed", e)
            }
        }
        afterJump()
    }
}
