package com.dorvarex.girgir.framework.widget.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.jxinsurance.tcqianshou.R

/**
 * The menu over a long-pressed chat line: copy (when [canCopy]) and report (when [canReport]); a tap
 * runs the callback's action and closes the menu.
 */
class ChatLongClickMenu(context: Context, canCopy: Boolean, callback: IClickCallBack, canReport: Boolean) :
    PopupWindow(LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    interface IClickCallBack {
        fun onCopy()
        fun onDelete()
        fun onReport()
    }

    init {
        val root = contentView as LinearLayout
        root.setBackgroundResource(R.drawable.public_screen_influence_bg)
        fun item(textRes: Int, action: () -> Unit) {
            root.addView(TextView(context).apply {
                setText(textRes)
                setTextColor(context.resources.getColor(android.R.color.white, null))
                setPadding(24, 16, 24, 16)
                setOnClickListener {
                    action()
                    dismiss()
                }
            })
        }
        if (canCopy) item(R.string.im_chat_copy) { callback.onCopy() }
        if (canReport) item(R.string.im_chat_report) { callback.onReport() }
    }

    /** Measures the menu so its size is known before it is placed. */
    fun showMeasure() {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }
}
