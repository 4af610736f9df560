package com.dorvarex.girgir.ktv

/** How a lyrics download ended. */
enum class LyricsDownloadState {
    SUCCESS,
    FAILURE
}
