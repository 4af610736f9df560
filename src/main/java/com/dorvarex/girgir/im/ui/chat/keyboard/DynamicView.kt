package com.dorvarex.girgir.im.ui.chat.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/** The entry to the other user's dynamic posts, shown when the chat was opened from one. */
class DynamicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    var uid: Long = 0L
        private set

    fun updateView(uid: Long, fromDynamic: Boolean) {
        this.uid = uid
        visibility = if (fromDynamic) View.VISIBLE else View.GONE
    }
}
