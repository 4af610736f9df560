package com.dorvarex.girgir.chatinput.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The room's bottom bar entry to the chat input: shows the input's hint. */
class ChatInputBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun updateChatHint(hint: String?) {
        this.hint = hint
    }

    companion object {
        /** Whether the text is sent as a pinned message, which the room charges for. */
        @JvmStatic
        var topMessage = false

        @JvmStatic
        fun shouldQueryBalance(): Boolean = topMessage
    }
}
