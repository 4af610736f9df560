/*
 * Opens the report dialog for one chat message, passing the chat partner's uid and the message's
 * uuid and insert time. It stops early when the fragment is detached or the network is down.
 */
package com.dorvarex.girgir.im.ui.chat

import app.axis.AxisServices
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.orderreview.IOrderPunish
import log.info
import tv.athena.util.NetworkUtils

/**
 * 举报
 *
 * @param fragment ChatFragment
 * @param msgWithUser 消息
 */
class ReportMessageAction(
    private val fragment: ChatFragment,
    private val msgWithUser: MsgWithUser
) : () -> Unit {
    override fun invoke() {
        info(
            fragment.logTag,
            "click Report uuid:" + msgWithUser.msg.uuid + " " + msgWithUser.msg.insertTime
        )
        if (fragment.context == null) {
            info(fragment.logTag, "context is null")
            return
        }

        val context = fragment.requireContext()
        // Without a network the dialog is not opened and only an error toast is shown.
        if (!context.let {
                NetworkUtils.isNetworkAvailable(it)
            }) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }

        AxisServices.getService(IOrderPunish::class.java)?.showNewReportDialog(
            fragment.context,
            fragment.viewModel?.targetUid,
            0,
            msgUuid = msgWithUser.msg.uuid,
            msgTimestamp = msgWithUser.msg.insertTime
        )
    }
}
