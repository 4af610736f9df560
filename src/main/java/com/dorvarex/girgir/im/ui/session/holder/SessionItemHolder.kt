/*
 * Binds a session row from a SessionWithUsers: the other user's avatar and name, a one-line
 * summary of the last message, the update time and the unread badge. The summary is the message
 * text for text and system messages and a fixed string for each media or gift type. A withdrawn
 * message shows the withdrawn string whatever its type.
 */
package com.dorvarex.girgir.im.ui.session.holder

import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.girgir.framework.glide.loadHeadImage
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A session row: the other user's head and name, the last message, its time and the unread count
 * (hidden when nothing is unread).
 */
class SessionItemHolder {

    /**
     * The view type the list uses to pick this row's layout.
     */
    fun getItemType(): Int = ITEM_TYPE

    fun getLayoutRes(): Int = R.layout.im_item_session

    fun bind(item: ItemHelper, data: SessionWithUsers) {
        val user = data.user
        item.findViewById<ImageView>(R.id.iv_session_avatar).loadHeadImage(user?.avatarUrl)
        // An empty or missing nickname falls back to the session uid, e.g. "10086".
        item.setText(R.id.tv_session_name, user?.nickname?.takeIf { it.isNotEmpty() } ?: data.session.sessionUid.toString())
        item.setText(R.id.tv_session_last_msg, data.lastMsg?.let { summary(item, it) } ?: "")
        item.setText(
            R.id.tv_session_time,
            if (data.session.updateTime > 0) SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(data.session.updateTime)) else ""
        )
        val unread = data.session.unReadNum
        // Counts over 99 are capped, e.g. 150 shows "99+". The text is set even for 0, but the
        // badge is hidden then.
        item.setText(R.id.tv_session_unread, if (unread > 99) "99+" else unread.toString())
        if (unread > 0) item.show(R.id.tv_session_unread) else item.hide(R.id.tv_session_unread)
    }

    /**
     * Withdrawal is checked before the type, so a withdrawn text message never shows its old
     * content.
     */
    private fun summary(item: ItemHelper, msg: Msg): String = if (msg.withdrawData != null) {
        item.getContext().getString(R.string.im_chat_msg_withdrawn)
    } else when (msg.msgType) {
        MsgType.TEXT -> msg.textInfo?.content ?: ""
        MsgType.IMAGE -> item.getContext().getString(R.string.im_session_msg_image)
        MsgType.AUDIO -> item.getContext().getString(R.string.im_session_msg_audio)
        MsgType.VIDEO -> item.getContext().getString(R.string.im_session_msg_video)
        MsgType.GIFT -> item.getContext().getString(R.string.im_session_msg_gift)
        // A system message with no info shows an empty summary rather than the generic one.
        MsgType.SYSTEM_MSG -> msg.systemMsgInfo?.content ?: ""
        else -> item.getContext().getString(R.string.im_session_msg_other)
    }

    companion object {
        /** The view type of session rows. */
        const val ITEM_TYPE = 1
    }
}
