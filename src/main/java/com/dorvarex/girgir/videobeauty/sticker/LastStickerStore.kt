package com.dorvarex.girgir.videobeauty.sticker

import app.sticker.StickerHolder

/** The sticker the user last chose in the room: its name (the one the beauty selectors restore) and id. */
object LastStickerStore {
    private var lastStickerId = 0

    @JvmStatic
    fun getLastStickerName(): String = StickerHolder.stickerName

    @JvmStatic
    fun setLastStickerName(name: String) {
        StickerHolder.stickerName = name
    }

    @JvmStatic
    fun getLastStickerId(): Int = lastStickerId

    @JvmStatic
    fun setLastStickerId(id: Int) {
        lastStickerId = id
    }
}
