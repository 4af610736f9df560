package com.duowan.voice.room.chat.view.viewholder

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A public screen message's text; the nicknames in it are clickable spans. */
class MessageTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = 0
    }
}
