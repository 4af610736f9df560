/*
 * Shows a dialog with one number set by setData and a confirm button that dismisses it; outside
 * taps do not close it.
 */
package com.norvino.zenlara.chat.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.norvino.zenlara.R

class SignInDialog(
    context: Context,
    var type: Int = 0,
    themeResId: Int = R.style.groupchat_dialog_bottom_full
) : Dialog(context, themeResId) {

    private val tvConfirm: TextView

    private val tvContent: TextView

    init {
        setContentView(R.layout.groupchat_dialog_sign_in_layout)
        setCanceledOnTouchOutside(false)
        tvConfirm = findViewById(R.id.tvConfirm)
        tvConfirm.setOnClickListener {
            dismiss()
        }
        tvContent = findViewById(R.id.tvContent)
    }

    fun setData(value:Long) {
        // Shown as plain decimal text, so 1500 appears as "1500" with no grouping.
        tvContent.text = value.toString()
    }

}
