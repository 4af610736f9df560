package com.dorvarex.girgir.ktv.components.player

/** Which view the KTV player area shows: none yet, pick a song, lyrics loading or loaded, the countdown, or the singing. */
enum class PlayerViewState {
    NONE,
    STATE_NO_ORDER,
    STATE_LRC_DOWNLOADING,
    STATE_LRC_DOWNLOADED,
    STATE_SING_PREPARE,
    STATE_SING
}
