package com.dorvarex.girgir.im.ui.chat

import androidx.recyclerview.widget.DiffUtil
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser

/** What the chat list compares its rows by. */
object ChatViewModel {

    /** Messages are the same row when their uuid is; their content is the same when message and user are equal. */
    val DIFF = object : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
            if (oldItem is MsgWithUser && newItem is MsgWithUser) oldItem.msg.uuid == newItem.msg.uuid else oldItem == newItem

        @android.annotation.SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
            if (oldItem is MsgWithUser && newItem is MsgWithUser) {
                oldItem.msg.toString() == newItem.msg.toString() && oldItem.user == newItem.user
            } else oldItem == newItem
    }
}
