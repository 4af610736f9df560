package com.dorvarex.girgir.mediaservice

object RecordResultHolder {
    /** The finished recording: its file and length in seconds. */
    data class RecordResult(val filePath: String, val duration: Int)
}
