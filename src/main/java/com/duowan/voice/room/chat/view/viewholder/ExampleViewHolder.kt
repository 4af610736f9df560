/*
 * bindExample builds the "nickname: text" line as a spannable, with a clickable span over the
 * nickname only, a whole-row click that goes to the callback, and the text colour taken from the
 * message's info map. setCallback returns the holder, so creating a holder and setting its
 * callback chain in one expression.
 */
package com.duowan.voice.room.chat.view.viewholder

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.duowan.voice.room.chat.view.PublicScreenView
import com.duowan.voice.videochat.R
import tv.athena.live.api.chatroom.ChatExtendInfo

/** A user's chat message on the public screen: "nickname: text", the nickname opening the user's card. */
class ExampleViewHolder(itemView: View, val itemType: Int) : RecyclerView.ViewHolder(itemView) {
    private val messageText: MessageTextView = itemView.findViewById(R.id.tv_chat_message)
    private var callback: PublicScreenView.ClickCallback? = null

    fun setCallback(callback: PublicScreenView.ClickCallback?): ExampleViewHolder {
        this.callback = callback
        return this
    }

    fun bindExample(info: ChatExtendInfo) {
        // An empty or null nickname falls back to the uid; for example, uid 123 with text "hi"
        // reads "123: hi".
        val nick = info.mSenderNickName?.takeIf { it.isNotEmpty() } ?: info.uid.toString()
        val text = SpannableStringBuilder(nick).append(": ").append(info.message)
        // The span covers 0 until nick.length, so only the name opens the card, not ": " or the
        // text.
        text.setSpan(ClickNickSpan().apply {
            uid = info.uid
            nickNameColor = R.color.public_nickname
        }, 0, nick.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        messageText.text = text
        val color = info.mInfoMap[ChatStyleKey.textColor]
        // A missing or unparsable colour gives white, so a bad value never throws.
        messageText.setTextColor(color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.WHITE)
        itemView.setOnClickListener { callback?.setShowCardDialog(info.uid, info.hashCode()) }
    }

    class Factory {
        fun create(context: Context, itemType: Int): ExampleViewHolder =
            ExampleViewHolder(View.inflate(context, R.layout.item_room_chat_message, null), itemType)
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}
