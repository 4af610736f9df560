package com.duowan.appupdatelib.utils

import com.duowan.appupdatelib.u536f

/** Reports what the user did with the update dialog (state 2: shown, 1/0: upgrade or not). */
object UpdateReporter {
    fun reportShow() = u536f.也.reportListener?.report(2, 2)
    fun reportClick() = u536f.也.reportListener?.report(2, 1)
    fun reportCancel() = u536f.也.reportListener?.report(2, 0)
}
