package com.duowan.voice.room.more.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.framework.glide.GlideUtils

/** The bubble over the room's chat button: the avatar of a user whose private message came in. */
class RoomIMTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val avatar = ImageView(context).also {
        it.setImageResource(R.drawable.room_placeholder)
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setUserData(avatarUrl: String?) {
        GlideUtils.loadImage(avatar, avatarUrl, R.drawable.room_placeholder)
    }
}
