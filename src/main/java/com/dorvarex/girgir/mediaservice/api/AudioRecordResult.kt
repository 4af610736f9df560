package com.dorvarex.girgir.mediaservice.api

/** Whether a recording could start. */
enum class AudioRecordResult {
    START_SUC,
    FAILED_FOR_PERMISSION_DENIED
}
