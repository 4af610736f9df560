package com.duowan.appupdatelib.utils

import com.duowan.appupdatelib.UpdateManager

/** Reports what the user did with the update dialog (state 2: shown, 1/0: upgrade or not). */
object UpdateReporter {
    fun reportShow() = UpdateManager.instance.reportListener?.report(2, 2)
    fun reportClick() = UpdateManager.instance.reportListener?.report(2, 1)
    fun reportCancel() = UpdateManager.instance.reportListener?.report(2, 0)
}
