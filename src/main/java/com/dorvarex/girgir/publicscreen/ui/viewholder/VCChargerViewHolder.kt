/*
 * Shows a row that states a 1v1 call's charge as plain text. The message is also stored as the row
 * view's tag.
 */
package com.dorvarex.girgir.publicscreen.ui.viewholder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.duowan.voice.room.chat.view.viewholder.MessageTextView
import com.jxinsurance.tcqianshou.R
import tv.athena.live.api.chatroom.ChatExtendInfo

/** A public screen line about a 1v1 call's charge: its text. */
class VCChargerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val messageText: MessageTextView = itemView.findViewById(R.id.tv_chat_message)

    fun bindChargeInfo(holder: RecyclerView.ViewHolder, info: ChatExtendInfo) {
        // Keeps the bound message on the view itself, so code that has only the row view can get
        // back the ChatExtendInfo it shows.
        itemView.tag = info
        messageText.text = info.message
    }

    companion object {
        fun create(context: Context): VCChargerViewHolder =
            VCChargerViewHolder(View.inflate(context, R.layout.item_room_chat_message, null))
    }
}
