package com.dorvarex.girgir.im.ui.chat.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.audio.QuickReplyView

/**
 * The row above the chat's input: quick replies, the first voice message, the next unread chat and
 * the dynamic entry.
 */
class KeyBoardOutFunctionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var title: String = ""

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.im_layout_keyboard_out_function, this, true)
    }

    fun visibleRvQuickReply(visible: Boolean) {
        findViewById<RecyclerView>(R.id.rv_quick_reply).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun visibleQuickReplyIcon() {
        findViewById<QuickReplyView>(R.id.iv_model).visibility = View.VISIBLE
    }

    fun setTitle(title: String) {
        this.title = title
    }

    /** Quick replies tapped are handed to onPick (the reply's text). */
    fun updateQuickReplyData(onPick: (String) -> Unit) {
        findViewById<QuickReplyView>(R.id.iv_model).onReplyPicked = onPick
    }
}
