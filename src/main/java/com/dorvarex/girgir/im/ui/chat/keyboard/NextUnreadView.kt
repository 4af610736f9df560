/*
 * A text button that stays hidden until it has something to open. A tap goes to the registered
 * listener: to the gift chat of a stored gift entry if one is set, otherwise to the next unread
 * chat.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dorvarex.girgir.im.R

/** The button that opens the next chat with unread messages (or with a gift not yet received). */
class NextUnreadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    interface OnChatClickListener {
        fun onNextMsgClick()
        fun onGiftMsgClick(uid: Long)
    }

    data class UnReadGiftData(val uid: Long, val avatarUrl: String?)

    private var listener: OnChatClickListener? = null
    private var giftData: UnReadGiftData? = null
    private var uids: List<String> = emptyList()

    init {
        setText(R.string.im_next_unread)
        visibility = View.GONE
        setOnClickListener {
            val gift = giftData
            // Once a gift entry is set, it wins over the unread list, and the tap goes to
            // onGiftMsgClick with its uid.
            if (gift != null) listener?.onGiftMsgClick(gift.uid) else listener?.onNextMsgClick()
        }
    }

    fun setListener(listener: OnChatClickListener?) {
        this.listener = listener
    }

    fun setUnreadGiftMsgData(data: UnReadGiftData) {
        giftData = data
        visibility = View.VISIBLE
    }

    fun setNextUnreadUidList(list: List<String>?) {
        uids = list ?: emptyList()
        // The button hides only when the list is null or empty and no gift entry is set. Nothing
        // here clears giftData, so after a gift entry is set the button stays shown.
        visibility = if (uids.isEmpty() && giftData == null) View.GONE else View.VISIBLE
    }
}
