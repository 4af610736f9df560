package com.duowan.voice.commoncomponent.beauty

import android.app.Activity
import axis.ServiceHub
import com.duowan.voice.videochat.api.ChatParams
import com.dorvarex.girgir.videobeauty.IVideoBeautyService

/**
 * The room's beauty and sticker state: a room that goes out on video starts with the beauty values
 * the user left last, and keeps the ones set in the room when it closes.
 */
class StickerComponent(private val params: ChatParams, private val activity: Activity) {
    private var initialized = false

    fun initialize() {
        if (initialized) return
        initialized = true
        ServiceHub.getService(IVideoBeautyService::class.java)?.setEffectRenderLocalDataWhenStartPreview()
    }

    fun release() {
        if (!initialized) return
        initialized = false
        ServiceHub.getService(IVideoBeautyService::class.java)?.saveEffetRenderLocalToSP()
    }
}
