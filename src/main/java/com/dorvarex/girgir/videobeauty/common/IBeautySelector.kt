package com.dorvarex.girgir.videobeauty.common

import app.beauty.BeautyFile

/** Decides how the sticker list picks its selection: saving it, restoring the last one, a default. */
interface IBeautySelector {
    fun needSave2Local(): Boolean

    fun recoverLastEnable(): Boolean

    fun getLastShowStickerName(): String

    fun findDefault(beautyFiles: MutableList<BeautyFile>): BeautyFile?

    fun onSelected(beautyFile: BeautyFile)
}
