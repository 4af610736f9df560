package com.dorvarex.girgir.mediaservice.api

/**
 * Progress of one audio playback started through IMediaService.playAudio.
 */
interface AudioPlayStateListener {
    fun prepared() {}

    fun onComplete() {}

    fun onCancel() {}

    fun onError() {}

    /** Position and duration of the playing audio. */
    fun onPlayTick(cur: Int, total: Int) {}

    fun onRelease() {}
}
