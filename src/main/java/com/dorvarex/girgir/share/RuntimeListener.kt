package com.dorvarex.girgir.share

import android.app.Activity
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppManager

/** The activity the app shows now, and a share-success hook fired once when it comes back to the front. */
object RuntimeListener {
    val activity: Activity?
        get() = AppManager.getTopActivity()

    fun addSingleShareSuccessCallback(callback: BaseActivity.ShareSuccessCallback) {
        val host = activity as? BaseActivity ?: return
        host.setShareSuccessCallback(object : BaseActivity.ShareSuccessCallback {
            override fun onSuccess() {
                host.setShareSuccessCallback(null)
                callback.onSuccess()
            }
        })
    }
}
