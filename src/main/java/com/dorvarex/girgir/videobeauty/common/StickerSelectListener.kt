package com.dorvarex.girgir.videobeauty.common

/** Told of the sticker the user chooses in the sticker list (null: no sticker). */
interface StickerSelectListener {
    fun onSelected(stickerInfo: StickerInfo?)
}
