package com.duowan.appupdatelib

import com.duowan.appupdatelib.listener.IInstallListener

/** Holds the listener that hears the installer fail to start. */
class CivilizationHolder private constructor() {
    companion object {
        @JvmField
        val instance = CivilizationHolder()
    }

    var installListener: IInstallListener? = null
        private set

    fun setInstallListener(listener: IInstallListener?) {
        installListener = listener
    }
}
