/*
 * bindImage shows the sender's name (or the uid when the name is empty) and loads the message
 * string as an image URL, with a placeholder drawable. Only a tap on the name text goes to the
 * callback's card dialog. setCallback returns the holder so it chains after the factory's create.
 */
package com.duowan.voice.room.chat.view.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.duowan.voice.room.chat.view.PublicScreenView
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.framework.glide.GlideUtils
import tv.athena.live.api.chatroom.ChatExtendInfo

/** A picture sent to the public screen (the message is its URL) under the sender's name. */
class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val messageText: MessageTextView = itemView.findViewById(R.id.tv_chat_message)
    private val image: ImageView = itemView.findViewById(R.id.iv_chat_image)
    private var callback: PublicScreenView.ClickCallback? = null

    fun setCallback(callback: PublicScreenView.ClickCallback?): ImageViewHolder {
        this.callback = callback
        return this
    }

    fun bindImage(holder: RecyclerView.ViewHolder, info: ChatExtendInfo) {
        messageText.text = info.mSenderNickName?.takeIf { it.isNotEmpty() } ?: info.uid.toString()
        // The callback is read when the tap happens, so a callback set after binding still
        // applies.
        messageText.setOnClickListener { callback?.setShowCardDialog(info.uid, info.hashCode()) }
        // Made visible on every bind, since this holder inflates the same message layout as the
        // text rows.
        image.visibility = View.VISIBLE
        GlideUtils.loadImage(image, info.message, R.drawable.room_placeholder)
    }

    class Factory {
        fun create(context: Context): ImageViewHolder =
            ImageViewHolder(View.inflate(context, R.layout.item_room_chat_message, null))
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}
