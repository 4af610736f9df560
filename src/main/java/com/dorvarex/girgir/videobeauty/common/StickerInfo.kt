package com.dorvarex.girgir.videobeauty.common

/** A sticker chosen in the sticker list: its id, its name and its effect on the device (null: no sticker). */
class StickerInfo(val id: String, val name: String, val path: String?) {
    fun getStickerId(): String = id

    fun getStickerPath(): String? = path

    override fun toString() = "StickerInfo($id, $name, $path)"
}
