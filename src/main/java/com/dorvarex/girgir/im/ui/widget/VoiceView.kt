package com.dorvarex.girgir.im.ui.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import axis.ServiceHub
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.IMediaService

/**
 * A voice message's bubble, drawn from [getLayoutId] (its icon iv_chat_row_voice_icon): a tap plays
 * the voice through the media service, the icon animating until the playback ends.
 */
abstract class VoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), AudioPlayStateListener {

    private var path: String? = null
    private var owner: LifecycleOwner? = null

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        setOnClickListener { play() }
    }

    abstract fun getLayoutId(): Int

    /** The voice file (a path or an address) this view plays, for the page of [owner]. */
    fun setVoice(path: String?, owner: LifecycleOwner) {
        this.path = path
        this.owner = owner
    }

    fun play() {
        val voice = path
        val page = owner
        if (voice.isNullOrEmpty() || page == null) return
        ServiceHub.getService(IMediaService::class.java)?.playAudio(voice, page, this)
        (findViewById<ImageView>(R.id.iv_chat_row_voice_icon).drawable as? AnimationDrawable)?.start()
    }

    abstract fun stopVoiceAnimation()

    override fun onComplete() = stopVoiceAnimation()

    override fun onCancel() = stopVoiceAnimation()

    override fun onError() = stopVoiceAnimation()
}
