/*
 * Shows toasts from any thread, hopping to the top activity's UI thread when called off the main
 * thread, and wraps string-resource and duration variants around one display routine.
 */
package com.dorvarex.girgir.framework.util

import android.os.Build
import android.os.Looper
import android.widget.Toast
import tv.athena.util.toast.ToastHelper

/**
 * <p> toast 统一入口
 *
 */
object ToastUtils {

    /**
     * 弹短Toast
     * @param message
     */
    @JvmStatic
    fun showShortToast(message: String?) {
        if (Thread.currentThread() !== Looper.getMainLooper().thread) {
            Logger.e("ToastWrapUtil", "toast not in main thread")
            // If there is no top activity, the toast is dropped after the error log.
            AppManager.getTopActivity()?.runOnUiThread {
                showToastNow(message)
            }
        } else {
            showToastNow(message)
        }
    }

    /**
     * 弹Toast
     * @param message
     * @param duration
     */
    @JvmStatic
    fun showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
        if (Thread.currentThread() !== Looper.getMainLooper().thread) {
            Logger.e("ToastWrapUtil", "toast not in main thread")
            AppManager.getTopActivity()?.runOnUiThread {
                showToastNow(message, duration)
            }
        } else {
            showToastNow(message, duration)
        }
    }

    @JvmStatic
    fun showToastRes(what: Int) {
        // Resource toasts always use the short duration.
        showShortToast(ResourceHelper.getString(what))
    }

    // The callers' other names for the toasts above.
    @JvmStatic
    fun s(what: Int) = showToastRes(what)

    /**
     * The long variant resolves the resource and passes Toast.LENGTH_LONG.
     */
    @JvmStatic
    fun showToastLong(what: Int) = showToast(ResourceHelper.getString(what), Toast.LENGTH_LONG)

    @JvmStatic
    fun showToastWithDuration(message: String?, duration: Int) = showToast(message, duration)

    private fun showToastNow(message: String?, duration: Int = Toast.LENGTH_SHORT) {
        try {
            // On API 25 the toast goes through ToastHelper, which ignores duration; a null message
            // becomes an empty string.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                //7.1.1问题 需要容错
                ToastHelper.show(message ?: "")
                return
            }

            // The text is set after makeText with null; any exception during display is logged,
            // not thrown.
            var toast: Toast? = Toast.makeText(AppManager.getAppContext(), null, duration)
            toast?.setText(message)
            toast?.show()
        } catch (e: Exception) {
            Logger.e("ToastWrapUtil", "ToastWrapUtil$e")
        }

    }

}
