/*
 * Shows a picture row on the public screen. The message text is the image URL, which Glide loads
 * into the image view. The sender's name sits above the image, and tapping it asks the LinkActions
 * callback set through setCallback to open that user's card.
 */
package com.dorvarex.girgir.publicscreen.ui.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.components.publicscreen.RoomPublicScreenComponent
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.duowan.voice.room.chat.view.viewholder.MessageTextView
import com.jxinsurance.tcqianshou.R
import tv.athena.live.api.chatroom.ChatExtendInfo

/** A picture sent to the public screen (the message is its URL) under the sender's name, which opens their card. */
class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val messageText: MessageTextView = itemView.findViewById(R.id.tv_chat_message)
    private val image: ImageView = itemView.findViewById(R.id.iv_chat_image)
    private var callback: RoomPublicScreenComponent.Companion.LinkActions? = null

    /**
     * Returns this holder so that create(context).setCallback(actions) can be chained; a null
     * callback makes the name click do nothing.
     */
    fun setCallback(callback: RoomPublicScreenComponent.Companion.LinkActions?): ImageViewHolder {
        this.callback = callback
        return this
    }

    fun bindImage(holder: RecyclerView.ViewHolder, info: ChatExtendInfo) {
        // Uses the sender nickname when it is non-empty, otherwise the map's nick_name entry, and
        // otherwise the uid as text: an empty nickname, no map entry and uid 42 show "42".
        val nick = info.mSenderNickName?.takeIf { it.isNotEmpty() } ?: info.mInfoMap[ChatInfoKeys.NICK_NAME]
        messageText.text = nick ?: info.uid.toString()
        // The card opens only for a positive uid and only when a callback has been set.
        messageText.setOnClickListener { if (info.uid > 0) callback?.showUserCard(info.uid, 2) }
        image.visibility = View.VISIBLE
        GlideUtils.loadImage(image, info.message, R.drawable.room_placeholder)
    }

    companion object {
        /**
         * Inflates with no parent, so the layout's root layout params are not applied until the
         * RecyclerView attaches the view.
         */
        fun create(context: Context): ImageViewHolder =
            ImageViewHolder(View.inflate(context, R.layout.item_room_chat_message, null))
    }
}
