package com.dorvarex.girgir.framework.anti

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * The activity's window manager while accessibility detection runs: every call goes to the real
 * one, and each window added is reported to [AccessibilityDetect].
 */
class Wrap(private val windowManager: WindowManager) : WindowManager by windowManager {

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        AccessibilityDetect.onWindowAdded(view, params)
        windowManager.addView(view, params)
    }
}
