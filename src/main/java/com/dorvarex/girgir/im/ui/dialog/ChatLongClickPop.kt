package com.dorvarex.girgir.im.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.dorvarex.girgir.im.R

/**
 * The menu over a long-pressed message: copy, send again, report, withdraw — each shown only when
 * allowed; a tap runs its listener and closes the menu.
 */
class ChatLongClickPop(
    context: Context,
    canResend: Boolean,
    canWithdraw: Boolean,
    canCopy: Boolean,
    canReport: Boolean,
    copy: OnCopyListener,
    resend: OnCopyListener,
    report: OnCopyListener,
    withdraw: OnCopyListener
) : PopupWindow(LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    interface OnCopyListener {
        fun onCopy()
    }

    init {
        val root = contentView as LinearLayout
        fun item(textRes: Int, listener: OnCopyListener) {
            root.addView(TextView(context).apply {
                setText(textRes)
                setPadding(24, 16, 24, 16)
                setOnClickListener {
                    listener.onCopy()
                    dismiss()
                }
            })
        }
        if (canCopy) item(R.string.im_chat_copy, copy)
        if (canResend) item(R.string.im_chat_resend, resend)
        if (canReport) item(R.string.im_chat_report, report)
        if (canWithdraw) item(R.string.im_chat_withdraw, withdraw)
    }

    /** Measures the menu so its size is known before it is placed. */
    fun showMeasure() {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }
}
