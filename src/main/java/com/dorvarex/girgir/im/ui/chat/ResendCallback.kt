/*
 * Sends a failed message again through the chat's view model, after first marking it as sending.
 */
package com.dorvarex.girgir.im.ui.chat

import android.view.View
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingAdapter
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgStatus

/** Sends again the failed message at position. */
class ResendCallback(
    private val adapter: PagingAdapter<*>,
    private val position: Int,
    private val fragment: ChatFragment,
    private val view: View
) : () -> Unit {
    override fun invoke() {
        // Any row that is not a MsgWithUser ends the call, and nothing is sent.
        val item = adapter.getData(position) as? MsgWithUser ?: return
        val msg = item.msg
        msg.status = MsgStatus.SENDING
        fragment.viewModel?.sendMsg(msg)
    }
}
