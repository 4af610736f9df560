/*
 * Binds the shared layout_common_dialog and styles its window for the dialogs in this package.
 * bindCommonDialogViews fills the title, content and two button TextViews and routes the button
 * taps to the caller's lambdas. Each dialog here calls styleCommonDialogWindow from onStart.
 */
package com.dorvarex.girgir.commonresource.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.framework.util.DensityUtil

/** Fills the views of layout_common_dialog: title, content and the two buttons (null text hides one). */
internal fun bindCommonDialogViews(
    root: View,
    title: CharSequence?,
    content: CharSequence?,
    leftText: CharSequence?,
    rightText: CharSequence?,
    onLeft: () -> Unit,
    onRight: () -> Unit
) {
    // A local extension gives every view the same rule: null or empty text hides the view with
    // GONE, so the layout closes the gap. For example, a null leftText removes the cancel button.
    fun TextView.bind(text: CharSequence?) {
        this.text = text
        visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
    // Each lookup is null-safe, so a layout without one of these ids just skips that view.
    root.findViewById<TextView>(R.id.tv_common_dialog_title)?.bind(title)
    root.findViewById<TextView>(R.id.tv_common_dialog_content)?.bind(content)
    root.findViewById<TextView>(R.id.tv_common_dialog_cancel)?.apply {
        bind(leftText)
        setOnClickListener { onLeft() }
    }
    root.findViewById<TextView>(R.id.tv_common_dialog_confirm)?.apply {
        bind(rightText)
        setOnClickListener { onRight() }
    }
}

/** The window of the app's centred message dialogs: 280dp wide on a transparent background. */
internal fun Dialog.styleCommonDialogWindow() {
    // With no window nothing is styled; the transparent background lets the layout's own
    // background show at the edges.
    window?.apply {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setLayout(DensityUtil.dp(280), ViewGroup.LayoutParams.WRAP_CONTENT)
        setGravity(Gravity.CENTER)
    }
}
