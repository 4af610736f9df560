package com.dorvarex.girgir.framework.util

/** Switches the developer settings turn on for this run; both start off. */
object ConfigSwitch {
    @Volatile
    private var enabled = false

    @Volatile
    private var finalEnabled = false

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun isFinalEnabled(): Boolean = finalEnabled

    @JvmStatic
    fun setEnabled(on: Boolean) {
        enabled = on
    }

    @JvmStatic
    fun setFinalEnabled(on: Boolean) {
        finalEnabled = on
    }
}
