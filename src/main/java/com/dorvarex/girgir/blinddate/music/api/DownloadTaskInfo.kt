package com.dorvarex.girgir.blinddate.music.api

/** The state of the download of [url]: [state] one of the STATE_ constants. */
data class DownloadTaskInfo(val url: String, val path: String, var state: Int, var progress: Float) {
    companion object {
        const val STATE_NONE = 0
        const val STATE_RUNNING = 1
        const val STATE_PAUSED = 2
        const val STATE_DONE = 3
        const val STATE_FAILED = 4
    }
}
