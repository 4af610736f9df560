package com.dorvarex.girgir.blinddate.music.data

/** A song handed to the player, with its play state. */
data class MusicSong(val songInfo: MusicInfo, var playState: MusicPlayState = MusicPlayState.FINISH) {
    val name: String get() = songInfo.musicName
    val songName: String get() = songInfo.musicName
}
