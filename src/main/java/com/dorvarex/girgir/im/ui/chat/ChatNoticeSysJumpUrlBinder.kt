package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.chat.viewholder.GiftGuideHolder

/** Gift guides: GiftGuideHolder's row (the title, the guide's gifts with their price and send). */
class ChatNoticeSysJumpUrlBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.GIFT_GUIDE) {

    override val holders = listOf(GiftGuideHolder())
}
