package com.dorvarex.girgir.blinddate.music.data

/** The state of the playing song, and of a song row's play button. */
enum class MusicPlayState {
    PLAYING,
    PAUSE,
    FINISH,
    DOWNLOADING
}
