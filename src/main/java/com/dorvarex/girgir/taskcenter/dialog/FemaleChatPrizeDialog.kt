/*
 * A dialog that inflates its tip layout and closes when its go button is tapped; the button does
 * nothing else.
 */
package com.dorvarex.girgir.taskcenter.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxinsurance.tcqianshou.R

/** Tells a female user that replying to chats earns task rewards. */
class FemaleChatPrizeDialog : BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_task_female_chat_prize, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss lets the tap close the dialog even after the host has saved its
        // state, where a plain dismiss would throw.
        view.findViewById<View>(R.id.tv_task_tip_go).setOnClickListener { dismissAllowingStateLoss() }
    }
}
