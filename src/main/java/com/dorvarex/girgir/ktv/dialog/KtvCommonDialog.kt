package com.dorvarex.girgir.ktv.dialog

import android.app.AlertDialog
import android.content.Context

/** The KTV module's confirm dialog: a title, a cancel and a confirm button. */
class KtvCommonDialog {
    private var title = ""
    private var cancelText = ""
    private var confirmText = ""
    private var confirmListener: (() -> Unit)? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setCancelText(text: String) {
        cancelText = text
    }

    fun setConfirmText(text: String) {
        confirmText = text
    }

    fun setConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }

    fun show(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(title)
            .setNegativeButton(cancelText, null)
            .setPositiveButton(confirmText) { _, _ -> confirmListener?.invoke() }
            .show()
    }
}
