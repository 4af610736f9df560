package com.dorvarex.girgir.videobeauty.repository

import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper

/**
 * Loads the beauty panel's sticker and filter lists. No host serving these lists is known in this
 * build, so both load empty: the panel keeps its built-in "no sticker" / "no filter" entries and
 * the stickers added from outside (addExtraSticker).
 */
class VideoEffectDataImpl {

    fun loadStickerData(callback: IDataCallback<List<BeautyFileWrapper>>) {
        callback.onDataLoaded(emptyList())
    }

    fun loadFilterData(callback: IDataCallback<List<BeautyFileWrapper>>) {
        callback.onDataLoaded(emptyList())
    }
}
