/*
 * Copies the chosen chat message's text to the system clipboard as plain text and then shows a
 * confirmation toast. Each instance is bound to one message and its view.
 */
package com.dorvarex.girgir.im.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.lorranex.meta.privacy.fix.ClipboardFix
import log.info

/**
 * 复制消息
 *
 * @param fragment ChatFragment
 * @param msgType 消息类型
 * @param msgWithUser 消息
 * @param view 消息View
 */
class CopyMessageAction(
    private val fragment: ChatFragment,
    private val msgType: MsgType,
    private val msgWithUser: MsgWithUser,
    private val view: View
) : () -> Unit {
    override fun invoke() {
        info(fragment.logTag, "copyCallback")
        // This is checked before requireContext, which throws when the fragment is detached, so a
        // detached fragment makes the copy a logged no-op.
        if (fragment.context == null) {
            info(fragment.logTag, "context is null")
            return
        }
        val cm = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Rich-text messages take their text from the rich-text info and may yield null. Any other
        // type requires the view to be a FrameLayout whose first child is a TextView, and that
        // TextView's displayed text is copied.
        val text: CharSequence? =
            if (msgType == MsgType.RICH_TEXT) {
                msgWithUser.msg.richTextInfo?.toast
            } else {
                (view as FrameLayout).getChildAt(0).let { it as TextView }.run { this.text }
            }
        ClipboardFix.setPrimaryClip(cm, ClipData.newPlainText("Message", text))
        ToastUtils.showToastRes(R.string.profile_copyidsuc)
    }
}
