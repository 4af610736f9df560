/*
 * Runs a Runnable on the main thread: inline when the caller is already there, otherwise posted to
 * a Handler on the main Looper, created on first access of the holder object.
 */
package com.dorvarex.girgir.framework.util

import android.os.Handler
import android.os.Looper

object MainThreadExecutor {

    fun runOnMainThread(r: Runnable) {
        if (isMainThread()) {
            r.run()
        } else {
            MainHandlerHolder.handler.post(r)
        }
    }

    fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    object MainHandlerHolder {
        val handler = Handler(Looper.getMainLooper())
    }
}
