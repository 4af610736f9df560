/*
 * A BaseDialog whose whole content is one padded TextView with im_chat_report_need_vip. It has no
 * buttons of its own.
 */
package com.dorvarex.girgir.im.ui.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.R

/** Tells that reporting a user needs a senior VIP level. */
class ForbiddenUserDialog : BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            // setPadding takes raw pixels, so this is 48 px on each side, not dp.
            setPadding(48, 48, 48, 48)
            setText(R.string.im_chat_report_need_vip)
        }
}
