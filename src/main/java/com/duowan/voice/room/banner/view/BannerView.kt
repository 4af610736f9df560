/*
 * Frame layout that inflates the room banner layout into itself and exposes the ActivityBannerView
 * it contains.
 */
package com.duowan.voice.room.banner.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.duowan.voice.videochat.R

class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_room_banner, this)
    }

    /**
     * Looks the view up by id on every call rather than caching it.
     */
    fun getABBannerView(): ActivityBannerView {
        return findViewById(R.id.ab_banner)
    }
}
