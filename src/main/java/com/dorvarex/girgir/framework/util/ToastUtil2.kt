/*
 * Every entry point ends in show, including the resource-id ones, which first look up the text
 * through AppContextHolder. show drops null or empty text. It then calls showNow directly when
 * already on the main thread, or posts it through a handler bound to the main looper.
 */
package com.dorvarex.girgir.framework.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

/** Short toasts from any thread; the text shows on the main thread. */
object ToastUtil2 {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(message: String?) {
        if (message.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(message)
        } else {
            mainHandler.post { showNow(message) }
        }
    }

    @JvmStatic
    fun show(resId: Int) = show(AppContextHolder.getString(resId))

    @JvmStatic
    fun showToast(message: String?) = show(message)

    @JvmStatic
    fun showToast(resId: Int) = show(resId)

    @JvmStatic
    fun showToastRes(resId: Int) = show(resId)

    @JvmStatic
    fun showToastText(message: String?) = show(message)

    @JvmStatic
    fun showText(message: String?) = show(message)

    @JvmStatic
    fun toast(message: String?) = show(message)

    private fun showNow(message: String) {
        // With no context the toast is silently skipped, and an exception from Toast is logged
        // instead of thrown.
        val context = AppContextHolder.getContext() ?: return
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e("ToastUtil2", "toast failed: $e")
        }
    }
}
