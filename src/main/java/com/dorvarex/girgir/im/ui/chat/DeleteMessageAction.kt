/*
 * Asks for confirmation in a bottom dialog before deleting one chat message through the
 * repository. Nothing is deleted unless the delete button is pressed.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import log.info

/**
 * 删除消息
 *
 * @param fragment ChatFragment
 * @param msgWithUser 消息
 */
class DeleteMessageAction(
    private val fragment: ChatFragment,
    private val msgWithUser: MsgWithUser
) : () -> Unit {
    override fun invoke() {
        info(fragment.logTag, "deleteCallback")
        if (fragment.context == null) {
            info(fragment.logTag, "context is null")
            return
        }
        // The delete runs only inside the button's click lambda, so dismissing the dialog keeps
        // the message. The message is passed to the repository as a one-element array.
        CommonBottomDialog.Builder(fragment.requireContext())
            .setMessage(fragment.getString(R.string.im_delete_chat_message))
            .setStyle(0)
            .addButton(ButtonItem(fragment.getString(R.string.im_delete), {
                IMDataRepository.deleteMsg(arrayOf(msgWithUser.msg))
            }))
            .build()
            .show()
    }
}
