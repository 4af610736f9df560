package com.dorvarex.girgir.videobeauty.api

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import app.beauty.DefaultBeautySelector
import com.dorvarex.girgir.videobeauty.common.StickerSelectListener

/** The sticker (face mask effect) controls of the video beauty module. */
interface IStickerApi {
    fun showStickerFragment(context: Context)

    /** Shows the sticker list in container (inside root). */
    fun showStickerView(container: ViewGroup, root: ViewGroup)

    /** Tells listener of each sticker chosen while owner lives. */
    fun setStickerSelector(owner: LifecycleOwner, listener: StickerSelectListener)

    /** Lets [selector] restore, default and be told of the sticker list's choice while [owner] lives. */
    fun setStickerSelector(owner: LifecycleOwner, selector: DefaultBeautySelector)

    /** Downloads (and so applies) the sticker of that name. */
    fun downloadStickerFromName(name: String)
}
