package com.dorvarex.girgir.login.snackbar

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.snackbar.Snackbar

/**
 * Shows the login page's one snackbar at a time over baseView; type selects the text.
 */
class LoginSnackBarManager(private val activity: Activity, private val baseView: FrameLayout) {

    private var current: Snackbar? = null

    fun show(type: Int, vararg args: Any) {
        dismiss()
        val text = if (args.isEmpty()) "" else args.joinToString(" ")
        if (text.isEmpty()) return
        current = Snackbar.make(baseView as View, text, Snackbar.LENGTH_LONG).also { it.show() }
    }

    fun dismiss() {
        current?.dismiss()
        current = null
    }
}
