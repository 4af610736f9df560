package com.dorvarex.girgir.blinddate.music.api

/** Plays a song of the music library from its url, for listening before it is added. */
interface IMediaPlayer {
    fun play(url: String)
    fun stop()
    fun isPlaying(): Boolean
}
