package com.duowan.voice.room.chat.view.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.duowan.voice.videochat.R
import tv.athena.live.api.chatroom.ChatExtendInfo

/**
 * A guide line on the public screen asking the user to take a seat: its button applies for a link,
 * reads "applying" while the application waits and goes away once the user is on a seat.
 */
class GuideUserViewHolder(itemView: View, private val handler: Companion.ActionHandler) : RecyclerView.ViewHolder(itemView) {
    private val messageText: MessageTextView = itemView.findViewById(R.id.tv_chat_message)
    private val action: TextView = itemView.findViewById(R.id.tv_chat_action)

    fun bindGuideUser(holder: RecyclerView.ViewHolder, info: ChatExtendInfo) {
        messageText.text = info.message
        val applying = handler.getApplyLinkObservable()?.value == true
        val onMic = handler.getTakeMicObservable()?.value == true
        action.visibility = if (onMic) View.GONE else View.VISIBLE
        action.setText(if (applying) R.string.room_guide_applying else R.string.room_more_mic_up)
        action.isEnabled = !applying
        action.setOnClickListener { handler.applyLink() }
    }

    /** The plain form: the guide text without the seat button. */
    fun bindGuideUserAlt(holder: RecyclerView.ViewHolder, info: ChatExtendInfo) {
        messageText.text = info.message
        action.visibility = View.GONE
    }

    companion object {
        interface ActionHandler {
            fun getApplyLinkObservable(): MutableLiveData<Boolean>?
            fun getTakeMicObservable(): MutableLiveData<Boolean>?
            fun applyLink()
        }

        fun create(context: Context, handler: ActionHandler): GuideUserViewHolder =
            GuideUserViewHolder(View.inflate(context, R.layout.item_room_chat_message, null), handler)
    }
}
