/*
 * Probes whether the microphone can really record by briefly opening and starting an AudioRecord,
 * and treats any exception as false.
 */
package com.dorvarex.girgir.mediaservice

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

object MicrophoneChecker {
    @SuppressLint("NewApi")
    fun canRecordAudio(): Boolean {
        var audioRecord: AudioRecord? = null
        return try {
            // Uses 44100 Hz mono with a 44100-byte buffer; if the constructor throws, the catch
            // below handles it.
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100)
            // Both checks must hold: the new record reports STOPPED, and it switches to RECORDING
            // after starting.
            var canRecord = audioRecord.recordingState == AudioRecord.RECORDSTATE_STOPPED
            audioRecord.startRecording()
            if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop()
                canRecord = false
            }
            audioRecord.stop()
            canRecord
        } catch (e: Exception) {
            false
        } finally {
            // Releases the record whether the probe succeeded or failed.
            audioRecord?.release()
        }
    }
}
