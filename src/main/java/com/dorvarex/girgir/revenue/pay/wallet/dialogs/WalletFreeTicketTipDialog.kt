/*
 * Shows the free-ticket tip in the shared award layout and runs the caller's confirm or cancel
 * action after dismissing itself.
 */
package com.dorvarex.girgir.revenue.pay.wallet.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.revenue.R

/** Tells the user a free video-call ticket can be used now: confirm starts the call, cancel closes. */
class WalletFreeTicketTipDialog : BaseDialog() {
    /**
     * Held only in fields, so a dialog recreated by the system has no actions and its buttons only
     * dismiss it.
     */
    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    fun setOnCancelListener(listener: () -> Unit) {
        onCancel = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.revenue_dialog_award, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The award layout is reused, with its title and content replaced by fixed strings.
        view.findViewById<TextView>(R.id.tv_award_title).setText(R.string.revenue_tips)
        view.findViewById<TextView>(R.id.tv_award_content).setText(R.string.revenue_free_ticket_tip)
        view.findViewById<TextView>(R.id.tv_award_ok).setOnClickListener {
            // The dialog is dismissed before the action runs; with no action set, the button only
            // closes it.
            dismissAllowingStateLoss()
            onConfirm?.invoke()
        }
        view.findViewById<TextView>(R.id.tv_award_close).setOnClickListener {
            // Cancel follows the same order.
            dismissAllowingStateLoss()
            onCancel?.invoke()
        }
    }
}
