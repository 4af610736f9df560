/*
 * Fills the shared award layout with a tip naming the user given to setUserInfo, and runs the
 * confirm or close action given to its setters.
 */
package com.dorvarex.girgir.revenue.pay.wallet.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.revenue.R
import com.girgir.proto.nano.GirgirUser

/**
 * Asked when the charge dialog is closed without paying: it names the user the charge was for.
 * Closing it closes the charge dialog too; confirming goes back to charging.
 */
class WalletUserGuideDialog : BaseDialog() {
    /**
     * Must be set before the view is created; the name is read only in onViewCreated, so a later
     * call does not change the text.
     */
    private var userInfo: GirgirUser.UserInfo? = null
    private var onClose: (() -> Unit)? = null
    /**
     * Like onClose, held only in a field and lost if the system recreates the dialog.
     */
    private var onConfirm: (() -> Unit)? = null

    fun setUserInfo(userInfo: GirgirUser.UserInfo) {
        this.userInfo = userInfo
    }

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.revenue_dialog_award, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_award_title).setText(R.string.revenue_tips)
        // With no user set, the name is empty.
        view.findViewById<TextView>(R.id.tv_award_content).text =
            getString(R.string.revenue_wallet_user_guide, userInfo?.nickName.orEmpty())
        view.findViewById<TextView>(R.id.tv_award_ok).setOnClickListener {
            // Confirm runs its action before dismissing, while close dismisses first and then runs
            // its action.
            onConfirm?.invoke()
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_award_close).setOnClickListener {
            dismissAllowingStateLoss()
            onClose?.invoke()
        }
    }
}
