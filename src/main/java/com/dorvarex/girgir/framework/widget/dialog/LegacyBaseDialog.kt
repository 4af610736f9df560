package com.dorvarex.girgir.framework.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper

/** The base of the dialogs that are plain android Dialogs rather than fragments. */
open class LegacyBaseDialog(context: Context, themeResId: Int = 0) : Dialog(context, themeResId) {

    /** The activity the dialog was created in (its context, unwrapped), or null. */
    val attachActivity: Activity? =
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()
}
