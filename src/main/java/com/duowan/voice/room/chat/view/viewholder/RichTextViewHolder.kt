/*
 * bindRichText parses the message as HTML and shows the result in a MessageTextView, whose link
 * movement method makes any links in it clickable. The shared factory inflates the common chat
 * message layout.
 */
package com.duowan.voice.room.chat.view.viewholder

import android.content.Context
import android.text.Html
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.duowan.voice.videochat.R
import tv.athena.live.api.chatroom.ChatExtendInfo

/** A public screen line whose text is HTML (styled words, links). */
class RichTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val messageText: MessageTextView = itemView.findViewById(R.id.tv_chat_message)

    fun bindRichText(holder: RecyclerView.ViewHolder, info: ChatExtendInfo) {
        // The two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 on.
        messageText.text = Html.fromHtml(info.message, Html.FROM_HTML_MODE_LEGACY)
    }

    class Factory {
        fun create(context: Context): RichTextViewHolder =
            RichTextViewHolder(View.inflate(context, R.layout.item_room_chat_message, null))
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}
