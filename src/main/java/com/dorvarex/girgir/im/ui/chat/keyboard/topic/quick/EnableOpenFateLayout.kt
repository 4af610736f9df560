package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import android.widget.LinearLayout
import com.dorvarex.girgir.commonresource.dialog.CommonDoubleRoundDialog
import com.dorvarex.girgir.im.R

/** Re-enables the open-fate row on the dialog's view, if the view still exists. */
internal class EnableOpenFateLayout(private val dialog: CommonDoubleRoundDialog) : () -> Unit {
    override fun invoke() {
        // This touches a view, so invoke it on the main thread.
        dialog.view?.findViewById<LinearLayout?>(R.id.ll_openFate)?.setEnabled(true)
    }
}
