/*
 * Withdraws one chat message for senior VIP users by queuing a status-change task that names the
 * message's uuid. Other users are sent to the VIP purchase flow instead. A detached fragment, a
 * message still sending, or a missing network ends the action with a log or toast.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.task.RoomMsgStatusTask
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.yy.spf.proto.nano.SpfImcustom
import vip.VipLevelSwitch.isEnabled
import log.info
import tv.athena.util.NetworkUtils

/**
 * 撤回消息
 *
 * @param fragment ChatFragment
 * @param msgWithUser 消息
 */
class WithdrawMessageAction(
    private val fragment: ChatFragment,
    private val msgWithUser: MsgWithUser
) : () -> Unit {
    override fun invoke() {
        info(fragment.logTag, "clickWithdraw ${isEnabled(UserVipLevel.SENIOR)}")
        if (fragment.context == null) {
            info(fragment.logTag, "context is null")
            return
        }
        // A message still sending is refused with a toast before the network and VIP checks run.
        if (MsgStatus.SENDING == msgWithUser.msg.status) {
            ToastUtils.showToastRes(R.string.im_sending_cannot_withdraw)
            info(fragment.logTag, "sending message, withdraw err")
            return
        }

        val context = fragment.requireContext()
        if (!context.let {
                NetworkUtils.isNetworkAvailable(it)
            }) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        if (isEnabled(UserVipLevel.SENIOR)) {
            // The withdraw is sent as a new message in the same session that carries only a
            // withdraw status change pointing at the original uuid. The original message object is
            // not edited here.
            val msg = Msg(msgWithUser.msg.sessionUid)
            msg.statusChange = SpfImcustom.StatusChangeMsg()
            msg.statusChange!!.changeType = RoomMsgStatusTask.CHANGE_WITHDRAW
            info(fragment.logTag, "withdraw uuid:" + msgWithUser.msg.uuid)
            msg.statusChange!!.changeMsgUuid = msgWithUser.msg.uuid
            IMDataRepository.offerTask(RoomMsgStatusTask(true, mutableListOf(msg)))
        } else {
            // With no activity attached, the VIP prompt is skipped silently.
            fragment.activity?.let {
                fragment.viewModel?.showVipCharge(
                    it,
                    "4",
                    "vip_msg_withdraw"
                )
            }
        }
    }
}
