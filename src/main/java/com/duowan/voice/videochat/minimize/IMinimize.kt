package com.duowan.voice.videochat.minimize

/**
 * A data source that has work to do when the call page is minimized.
 */
interface IMinimize {
    fun minimize()
}
