package com.dorvarex.girgir.videobeauty.api

import android.content.Context

/** The sticker (face mask effect) controls of the video beauty module. */
interface IStickerApi {
    fun showStickerFragment(context: Context)
}