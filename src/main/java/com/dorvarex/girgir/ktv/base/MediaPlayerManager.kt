/*
 * Process-wide holder for the media player proxy, fetched lazily from the room config and reused
 * until release, so play and stop go to the player configured at first use.
 */
package com.dorvarex.girgir.ktv.base

import com.dorvarex.girgir.ktv.IMediaPlayerProxy
import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.ResourceHelper

object MediaPlayerManager {

    private var mediaPlayerProxy: IMediaPlayerProxy? = null

    fun ensureProxy(forceThrow: Boolean = true) {
        if (mediaPlayerProxy == null) {
            mediaPlayerProxy = KtvModule.getRoomConfig()?.getMediaPlayer()
        }
        // With forceThrow false a missing proxy is tolerated; play and stop use the default and
        // throw instead.
        if (mediaPlayerProxy == null && forceThrow) {
            throw NullPointerException("ktv module need to config media player implementation.")
        }
    }

    fun play(pcmData: ResourceHelper, pcmStreamOffer: (Int) -> ByteArray, playProcess: (Long) -> Unit) {
        ensureProxy()
        mediaPlayerProxy?.play(pcmData, pcmStreamOffer, playProcess)
    }

    fun stop() {
        ensureProxy()
        mediaPlayerProxy?.stop()
    }

    fun release() {
        mediaPlayerProxy = null
    }
}
