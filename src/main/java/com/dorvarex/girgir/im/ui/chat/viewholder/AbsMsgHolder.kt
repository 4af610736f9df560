package com.dorvarex.girgir.im.ui.chat.viewholder

import android.view.View
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.framework.widget.paging.simple.CivilizationHolder
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.ui.chat.ChatMsgItemBinder

/**
 * A chat message's row: the row's views are first reset ([initView]); a message this user sent is
 * styled by [bindSender], a received one by [bindReceiver] and then given its tip ([bindTip], e.g.
 * a gift's expiry or the invite's send button). The holder's layout (its content layout
 * [getContentLayoutId] unless it names its own) stands in the bubble of the chat's row
 * (ChatMsgItemBinder), beside the sender's avatar and the resend button.
 */
abstract class AbsMsgHolder<T : MsgWithUser> : CivilizationHolder<T>() {

    open fun getContentLayoutId(): Int = 0

    override fun getLayoutRes(): Int = getContentLayoutId()

    open fun initView(helper: ItemHelper, data: T) {}

    open fun bindTip(helper: ItemHelper, data: T) {}

    open fun bindSender(helper: ItemHelper, data: T) {}

    open fun bindReceiver(helper: ItemHelper, data: T) {}

    override fun bindItem(helper: ItemHelper, data: T, payloads: List<Any>?) {
        initView(helper, data)
        if (ChatMsgItemBinder.isSent(data.msg)) {
            bindSender(helper, data)
        } else {
            bindReceiver(helper, data)
            bindTip(helper, data)
        }
    }

    /** The send state of a message this user sent: the resend button shows once sending failed. */
    fun bindStatus(helper: ItemHelper, msg: Msg) {
        helper.findViewById<View?>(R.id.ll_resend_msg)?.visibility =
            if (ChatMsgItemBinder.isSent(msg) && msg.status == MsgStatus.FAIL) View.VISIBLE else View.GONE
    }

    /** What a row shows about its message beside the content: its send state. */
    fun bindMsgInfo(helper: ItemHelper, msg: Msg) = bindStatus(helper, msg)
}
