/*
 * Plays a resource, pulling byte chunks via readData and reporting progress through readProgress.
 */
package com.dorvarex.girgir.ktv

/**
 * Ktv 播放器代理
 */

interface IMediaPlayerProxy {
    fun play(resourceHelper: ResourceHelper, readData : (length : Int)->ByteArray?, readProgress : (progress : Long)-> Unit)
    fun pause()
    fun stop()
}
