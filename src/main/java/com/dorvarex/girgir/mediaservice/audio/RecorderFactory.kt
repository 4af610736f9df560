package com.dorvarex.girgir.mediaservice.audio

/** Makes the recorder for a record type; every type records microphone PCM. */
object RecorderFactory {
    fun createRecorder(recordType: Int): AbsRecorder = PcmRecorder(recordType)
}
