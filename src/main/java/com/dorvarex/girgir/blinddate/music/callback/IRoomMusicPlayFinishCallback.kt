package com.dorvarex.girgir.blinddate.music.callback

import com.dorvarex.girgir.blinddate.music.data.MusicSong

/** Told when the song started through IRoomMusicPlayApi.startMusic ends or cannot be played. */
interface IRoomMusicPlayFinishCallback {
    fun onPlayFinish(song: MusicSong, success: Boolean)
}
