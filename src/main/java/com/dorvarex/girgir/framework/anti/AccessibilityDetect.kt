package com.dorvarex.girgir.framework.anti

import android.app.Application
import android.content.Context
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Looks for taps that no finger made: touch events injected by an accessibility service come
 * from no input device. Each such event, and each accessibility overlay window, is told to the
 * callback given to [init]. Whether detection runs is kept across starts.
 */
object AccessibilityDetect {
    private const val PREFS = "accessibility_detect"
    private const val KEY_DETECTING = "detecting"

    private var app: Application? = null
    private var callback: ((String) -> Unit)? = null

    @JvmStatic
    fun init(application: Application, onDetected: (String) -> Unit) {
        app = application
        callback = onDetected
    }

    private fun prefs() = app?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun startDetect() {
        prefs()?.edit()?.putBoolean(KEY_DETECTING, true)?.apply()
    }

    @JvmStatic
    fun stopDetect() {
        prefs()?.edit()?.putBoolean(KEY_DETECTING, false)?.apply()
    }

    @JvmStatic
    fun isDetecting(): Boolean = prefs()?.getBoolean(KEY_DETECTING, false) ?: false

    @JvmStatic
    fun onTouch(ev: MotionEvent?) {
        if (ev == null || ev.actionMasked != MotionEvent.ACTION_DOWN || !isDetecting()) return
        if (InputDevice.getDevice(ev.deviceId) == null) {
            callback?.invoke("injected touch device=${ev.deviceId} source=${ev.source}")
        }
    }

    internal fun onWindowAdded(view: View?, params: ViewGroup.LayoutParams?) {
        val type = (params as? WindowManager.LayoutParams)?.type ?: return
        if (type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY) {
            callback?.invoke("accessibility overlay ${view?.javaClass?.name}")
        }
    }
}
