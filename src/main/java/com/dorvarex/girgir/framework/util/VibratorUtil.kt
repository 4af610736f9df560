package com.dorvarex.girgir.framework.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import tv.athena.util.AppContextHolder

/** The ringing vibration of an incoming call or invite: on until stopped. */
object VibratorUtil {
    private val pattern = longArrayOf(0L, 1000L, 1000L)

    private fun vibrator(): Vibrator? =
        AppContextHolder.getAppContext().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    /** Vibrates one second on, one second off, until [stopVibrate]. */
    @JvmStatic
    fun startVibrate() {
        val v = vibrator() ?: return
        if (!v.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createWaveform(pattern, 0))
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(pattern, 0)
        }
    }

    @JvmStatic
    fun stopVibrate() {
        vibrator()?.cancel()
    }

    @JvmStatic
    fun cancel() = stopVibrate()
}
