package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.viewholder.GiftInviteHolder
import com.dorvarex.girgir.im.ui.chat.viewholder.GroupInviteHolder
import com.dorvarex.girgir.im.ui.chat.viewholder.IMGameHolder

/** Custom messages (highlights, shared rooms, games, invites, boxes) not drawn by a binder of their own; gift invites, games and group invitations are their holders' rows. */
class ChatCustomizeItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.HIGHLIGHT) {

    private val types = setOf(MsgType.HIGHLIGHT, MsgType.SHAREROOM, MsgType.DYNAMIC_MSG, MsgType.IM_GAME, MsgType.GIFT_INVITE,
        MsgType.GUARD_INVITE, MsgType.VOUCHER_EXCHANGE, MsgType.FAMILY_INVITE, MsgType.FAMILY_BOX)

    override val holders = listOf(GiftInviteHolder(), IMGameHolder(), GroupInviteHolder())

    override val childClickIds: IntArray = super.childClickIds + R.id.cl_groupchat_root

    override fun accept(item: Any): Boolean = item is MsgWithUser && item.msg.msgType in types

    override fun content(msg: Msg): CharSequence = text(R.string.im_session_msg_other)
}
