package com.dorvarex.girgir.videobeauty.report

import com.dorvarex.girgir.hiido.api.IHiido
import tv.athena.core.axis.Axis

/** Statistics of the sticker list. */
object StickerReport {
    /** A sticker was chosen (an empty id: none). */
    fun reportStickerSelected(stickerId: String) {
        Axis.getService(IHiido::class.java)?.sendEvent("20702", "0006", stickerId)
    }
}
