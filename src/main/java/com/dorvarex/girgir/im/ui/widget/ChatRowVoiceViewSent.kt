/*
 * A sent-side voice bubble that supplies its own layout to VoiceView and resets the playing
 * animation when playback stops.
 */
package com.dorvarex.girgir.im.ui.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.widget.ImageView
import com.dorvarex.girgir.im.R

class ChatRowVoiceViewSent : VoiceView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getLayoutId(): Int {
        return R.layout.im_item_chat_row_voice_sent
    }

    /**
     * The cast requires the icon to currently hold an AnimationDrawable; any other drawable makes
     * it throw.
     */
    override fun stopVoiceAnimation() {
        (findViewById<ImageView>(R.id.iv_chat_row_voice_icon).drawable as AnimationDrawable).stop()
        // Clearing first resets the ImageView's remembered resource id, so the next
        // setImageResource loads a fresh drawable instead of being skipped.
        findViewById<ImageView>(R.id.iv_chat_row_voice_icon).setImageDrawable(null)
        findViewById<ImageView>(R.id.iv_chat_row_voice_icon).setImageResource(R.drawable.im_chat_sent_voice_playing_anim)
    }
}
