package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.content.Context
import tv.athena.util.common.KeyboardUtils

/** Readies the screen under a login page that opens over it (the one-key sign-in page). */
object LoginPageHelper {

    /** The soft keyboard of the screen below is put away, so it does not cover the login page. */
    fun prepare(context: Context) {
        (context as? Activity)?.let { KeyboardUtils.hideKeyboard(it) }
    }
}
