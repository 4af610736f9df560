/*
 * bindSystemMessage shows the message text as it is, coloured by the textcolor entry of the
 * message's info map. The single shared factory inflates the common chat message layout with no
 * parent, so the layout root's own layout params are not applied.
 */
package com.duowan.voice.room.chat.view.viewholder

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.duowan.voice.videochat.R
import tv.athena.live.api.chatroom.ChatExtendInfo

/** A system line of the public screen (notice, tips), in the colour the message names. */
class SystemMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val messageText: MessageTextView = itemView.findViewById(R.id.tv_chat_message)

    fun bindSystemMessage(holder: RecyclerView.ViewHolder, info: ChatExtendInfo) {
        messageText.text = info.message
        val color = info.mInfoMap[ChatStyleKey.textColor]
        // A missing or unparsable colour falls back to white instead of throwing. A value such as
        // "#80FFFFFF" is parsed as ARGB and gives half-transparent white.
        messageText.setTextColor(color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.WHITE)
    }

    class Factory {
        fun create(context: Context): SystemMessageViewHolder =
            SystemMessageViewHolder(View.inflate(context, R.layout.item_room_chat_message, null))
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}
