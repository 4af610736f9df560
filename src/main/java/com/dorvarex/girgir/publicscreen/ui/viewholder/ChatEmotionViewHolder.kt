/*
 * Shows an emotion-battle row in the chat list. The shared `bind` fills in the name, avatar and
 * badges, then this class hides the text and plays an SVGA animation once before swapping it for a
 * result image. The `isSvgaPlayed` flag is stored on the message's own `EmotionNotify` and set on
 * the first bind, so rebinding the same message, for example after scrolling, shows the result
 * image at once instead of replaying. `create` builds the holder, `getRootView` attaches the card
 * listener, and `bindEmotionData` runs on every bind.
 */
package com.dorvarex.girgir.publicscreen.ui.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.girgir.proto.nano.RoomPlayCenter
import com.dorvarex.girgir.components.publicscreen.RoomPublicScreenComponent
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.game.EmojiInfoRepository
import com.dorvarex.girgir.game.EmotionNotify
import com.duowan.voice.room.chat.view.viewholder.MessageTextView
import com.jxinsurance.tcqianshou.R
import com.opensource.svgaplayer.SVGAImageView

import tv.athena.live.api.chatroom.ChatExtendInfo

/**
 * <pre>
 *     desc   : 表情对战房
 * </pre>
 */
class ChatEmotionViewHolder(itemView: View) : ExampleViewHolder(itemView, ChatType.TYPE_EMOTION) {

    /**
     * Kept equal to itemView; every view lookup in this class goes through it.
     */
    private var rootView: View = itemView

    companion object {
        fun create(context: Context?): ChatEmotionViewHolder {
            // Inflated with no parent; the RecyclerView attaches the view when the holder is used.
            val view = View.inflate(context, R.layout.view_lay2, null)
            return ChatEmotionViewHolder(view)
        }
    }

    /** The row, its sender's name and avatar opening the user's card through [linkActions]. */
    fun getRootView(linkActions: RoomPublicScreenComponent.Companion.LinkActions?): ChatEmotionViewHolder {
        setShowCardListener(linkActions)
        return this
    }

    /**
     * Runs the base bind first, which sets the message text, then hides that text view, because
     * this row shows only the animation and the result image.
     */
    fun bindEmotionData(holder: RecyclerView.ViewHolder, chatData: ChatExtendInfo) {
        bind(chatData)

        val tvMsg = rootView.findViewById<MessageTextView>(R.id.tv_message)
        tvMsg.visibility = View.GONE

        val svga = rootView.findViewById<SVGAImageView>(R.id.chat_emotion_svgaview)
        val result = rootView.findViewById<ImageView>(R.id.chat_emotion_resultview)
        // One loop only, so playback reaches its finished state and the finish callback can swap
        // in the result image.
        svga.loops = 1

        (chatData.dataObject as EmotionNotify)?.let {
            val emotionEntry = EmojiInfoRepository.getEmojiInfo(it.gameId)
            if (!it.isSvgaPlayed) {
                (chatData.dataObject as EmotionNotify).isSvgaPlayed = true
                svga.visibility = View.VISIBLE
                result.visibility = View.GONE

                // The result image loads while it is still hidden, so it is ready when
                // `resetEmotionView` makes it visible.
                showResultImage(result, emotionEntry, it)

                val svgaUrl = emotionEntry.svgaUrl
                SvgaUtil.playSvgaFromRemote(svga, svgaUrl, { state ->
                    // state 2: the animation has finished playing
                    if (state == 2) {
                        // Swaps to the result image when playback ends, then detaches the callback
                        // from the view.
                        resetEmotionView(rootView)
                        svga.callback = null
                    }
                })

            } else {
                showResultImage(result, emotionEntry, it)
                // The message was already animated, so the animation view is hidden and only the
                // result image shows.
                resetEmotionView(rootView)
            }
        }
    }

    /**
     * Hides the animation view and shows the result view, then clears the animation so a recycled
     * row keeps no earlier frame.
     */
    private fun resetEmotionView(view: View){
        val svga = view.findViewById<SVGAImageView>(R.id.chat_emotion_svgaview)
        val result = view.findViewById<ImageView>(R.id.chat_emotion_resultview)

        svga.visibility = View.GONE
        result.visibility = View.VISIBLE

        svga.clearAnimation()
        svga.clear()
    }

    private fun showResultImage(
        result: ImageView,
        emotionEntry: RoomPlayCenter.RoomEmojiInfo,
        notify: EmotionNotify
    ) {
        // When `emojiType` is 0, the fixed `recoverUrl` from the emoji entry is shown. For any
        // other type, the per-game result URL from the notify is used. The URL is trimmed before
        // loading either way.
        var gameResult = if (emotionEntry.emojiType == 0)
            emotionEntry.recoverUrl
        else
            notify.result.gameResult
        GlideUtils.loadImage(result, gameResult.trim())
    }
}
