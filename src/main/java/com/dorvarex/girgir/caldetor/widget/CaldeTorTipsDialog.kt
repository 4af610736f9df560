/*
 * Dialog that asks the user to take the face check. Confirm looks up ICaldeTorService through
 * ServiceHub, opens the check page with From.HOME, then closes. Cancel only closes. Both close
 * with dismissAllowingStateLoss, so a tap after the activity has saved its state does not throw.
 */
package com.dorvarex.girgir.caldetor.widget

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import axis.ServiceHub
import com.dorvarex.girgir.caldetor.R
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/**
 * Asks the user to pass the face check; confirming opens the face check page.
 */
class CaldeTorTipsDialog : BaseDialog() {

    private var from: ICaldeTorService.DialogFrom = ICaldeTorService.DialogFrom.HOME

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_caldetor_tips, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_caldetor_tips_confirm).setOnClickListener {
            ServiceHub.getService(ICaldeTorService::class.java)
                ?.toCaldeTorPage(activity, ICaldeTorService.From.HOME)
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_caldetor_tips_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * The one place that sets from, before BaseDialog's show(activity) puts the dialog up.
         */
        fun show(activity: Activity?, from: ICaldeTorService.DialogFrom, data: ICaldeTorService.CaldeTorTipsDialogData?) {
            CaldeTorTipsDialog().also { it.from = from }.show(activity)
        }
    }
}
