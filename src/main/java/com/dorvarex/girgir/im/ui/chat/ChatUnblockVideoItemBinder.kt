/*
 * Shows UNBLOCK_VIDEO messages of either side in their own layout. The bubble joins the title and
 * content, and the thumbnail is the unlock gift's icon. tv_send_gift joins the click ids so the
 * adapter reports its taps.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType

/** A video-unlock invitation: its title and text, the unlock gift, and the button that sends that gift. */
class ChatUnblockVideoItemBinder(fragment: ChatFragment) : ChatMsgItemBinder(fragment, MsgType.UNBLOCK_VIDEO) {

    override val layoutId: Int = R.layout.im_row_unblock_video

    override val childClickIds: IntArray = super.childClickIds + R.id.tv_send_gift

    /**
     * Null or empty parts are dropped: title "A" with content "" gives "A", both present give two
     * lines, and neither gives an empty bubble.
     */
    override fun content(msg: Msg): CharSequence =
        listOfNotNull(msg.unblockVideoInfo?.title, msg.unblockVideoInfo?.content).filter { it.isNotEmpty() }.joinToString("\n")

    override fun bindExtra(helper: ItemHelper, item: MsgWithUser) {
        // A missing gift or icon passes null to the loader.
        showThumbnail(helper, item.msg.unblockVideoInfo?.ungBlockGiftInfo?.iconUrl)
    }
}
