package com.duowan.appupdatelib.utils

import com.duowan.appupdatelib.UpdateManager

/** Reports the install prompt's outcome: the installer started, or it could not. */
object u5d1a {
    @JvmField
    val 弐 = InstallReporter()

    class InstallReporter internal constructor() {
        fun 憐() = UpdateManager.instance.reportListener?.report(5, 1)
        fun 寞() = UpdateManager.instance.reportListener?.report(5, 0)
    }
}
