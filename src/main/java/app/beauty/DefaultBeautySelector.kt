/*
 * Abstract IBeautySelector base with defaults: local saving and last-state recovery are on, the
 * last sticker name is read from StickerHolder on each call, and no default file is found.
 */
package app.beauty

import com.dorvarex.girgir.videobeauty.common.IBeautySelector
import app.sticker.StickerHolder

abstract class DefaultBeautySelector : IBeautySelector {
    override fun needSave2Local(): Boolean = true
    override fun recoverLastEnable(): Boolean = true
    override fun getLastShowStickerName(): String = StickerHolder.stickerName
    override fun findDefault(beautyFiles: MutableList<BeautyFile>): BeautyFile? = null
}
