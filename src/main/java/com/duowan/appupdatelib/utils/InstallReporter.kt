package com.duowan.appupdatelib.utils

import com.duowan.appupdatelib.UpdateManager

/** Reports the install prompt's outcome: the installer started, or it could not. */
object InstallReporter {
    @JvmField
    val instance = Reporter()

    class Reporter internal constructor() {
        fun reportInstallStarted() = UpdateManager.instance.reportListener?.report(5, 1)
        fun reportInstallFailed() = UpdateManager.instance.reportListener?.report(5, 0)
    }
}
