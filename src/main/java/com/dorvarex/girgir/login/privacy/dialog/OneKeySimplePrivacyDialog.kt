package com.dorvarex.girgir.login.privacy.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dorvarex.girgir.login.R

/**
 * The same agreement question over the one-key login page; the callback hears true on
 * agreement, false on decline.
 */
class OneKeySimplePrivacyDialog(private val activity: Activity) {

    private var callback: ((Boolean) -> Unit)? = null

    fun setCallback(callback: (Boolean) -> Unit) {
        this.callback = callback
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.login_simple_privacy_title)
            .setMessage(R.string.login_simple_privacy_content)
            .setPositiveButton(R.string.login_simple_privacy_agree) { _, _ -> callback?.invoke(true) }
            .setNegativeButton(R.string.login_simple_privacy_cancel) { _, _ -> callback?.invoke(false) }
            .show()
    }
}
