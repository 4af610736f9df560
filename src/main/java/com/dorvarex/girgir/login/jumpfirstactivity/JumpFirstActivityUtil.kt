package com.dorvarex.girgir.login.jumpfirstactivity

import android.content.Intent
import com.dorvarex.girgir.framework.util.AppContextHolder
import log.LogUtil

/**
 * Leaves the login flow for the app's first screen, the home screen MainActivity, then lets the
 * caller close its own page. A registration's way there says so (KEY_FROMREGISTER, as
 * IHomeService.toHome's fromRegister puts it), so the home screen offers a new user its room.
 */
object JumpFirstActivityUtil {

    const val FIRST_ACTIVITY = "com.dorvarex.girgir.home.MainActivity"

    @JvmStatic
    fun handle(fromRegister: Boolean = false, afterJump: () -> Unit) {
        val context = AppContextHolder.getAppContext()
        if (context != null) {
            val intent = Intent()
            intent.setClassName(context, FIRST_ACTIVITY)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("KEY_FROMREGISTER", fromRegister)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtil.errorWithCause("JumpFirstActivityUtil", "start $FIRST_ACTIVITY failed", e)
            }
        }
        afterJump()
    }
}
