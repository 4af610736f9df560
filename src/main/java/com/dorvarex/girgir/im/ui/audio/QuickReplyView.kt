/*
 * Binds the chat's quick-reply button. initView stores the intimacy, which callers can read but
 * not set. The two-callback setOnClickListener sends each tap to the given handler and keeps the
 * topic callback.
 */
package com.dorvarex.girgir.im.ui.audio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.girgir.proto.nano.GirgirNotice

/** The quick-reply button of the chat: a tap opens the replies; picking a topic sends it. */
class QuickReplyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    var intimacy: Long = 0L
        /**
         * Only initView changes intimacy.
         */
        private set
    var onReplyPicked: ((String) -> Unit)? = null
    private var onTopicPicked: ((Int, GirgirNotice.CustomizeImTopicV1) -> Unit)? = null

    fun initView(intimacy: Long, uid: Long, targetUid: Long, topics: Any?) {
        this.intimacy = intimacy
    }

    fun setOnClickListener(onClick: (View) -> Unit, onTopic: (Int, GirgirNotice.CustomizeImTopicV1) -> Unit) {
        // Forwards each tap, with the tapped view, to onClick.
        setOnClickListener { onClick(it) }
        onTopicPicked = onTopic
    }
}
