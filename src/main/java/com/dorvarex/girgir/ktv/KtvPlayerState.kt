package com.dorvarex.girgir.ktv

/** Where the KTV player stands with the current song. */
enum class KtvPlayerState {
    IDLE,
    SONG_PREPARING,
    LRC_DOWNLOADING,
    LRC_DOWNLOADED,
    PLAYING
}
