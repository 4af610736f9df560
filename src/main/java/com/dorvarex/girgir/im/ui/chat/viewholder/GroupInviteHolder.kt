package com.dorvarex.girgir.im.ui.chat.viewholder

import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType

/** A group invitation's card in the chat: the group it names; a tap on it opens that group (ChatFragment). */
class GroupInviteHolder : AbsMsgHolder<MsgWithUser>() {

    override fun getLayoutRes(): Int = R.layout.im_row_group_invite

    override fun getMsgType(): Int = MsgType.FAMILY_INVITE.ordinal

    override fun bindItem(helper: ItemHelper, data: MsgWithUser, payloads: List<Any>?) {
        super.bindItem(helper, data, payloads)
        helper.setText(R.id.tv_group_invite_id, data.msg.groupChatMsgInfo?.groupId)
        bindMsgInfo(helper, data.msg)
    }
}
