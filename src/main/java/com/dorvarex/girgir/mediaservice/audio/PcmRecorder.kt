/*
 * Runs one microphone recording at a time. startRecord, once the base class agrees and a file
 * exists, opens an AudioRecord and launches an IO coroutine that copies its buffers into the file
 * while isRecording() holds. stopRecord reads the elapsed seconds before the base stop. Then,
 * given a callback and a stored scope, it waits for that writer job, converts the PCM to WAV and
 * hands the emitted path to the callback. The scope and writer job are the state the two calls
 * share, so a WAV is made only after a startRecord on this instance.
 */
package com.dorvarex.girgir.mediaservice.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import app.log.LogFacade
import com.dorvarex.girgir.mediaservice.RecordResultHolder
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Records 44100 Hz mono 16-bit PCM from the microphone into the recorder's file until it is
 * stopped; a stop with a result callback turns the file into a WAV beside it (PcmToWavConverter)
 * and reports that and the seconds counted.
 */
class PcmRecorder(override val maxDuration: Int) : AbsRecorder() {

    private val sampleRate = 44100
    private val channelConfig = AudioFormat.CHANNEL_IN_MONO
    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT

    @SuppressLint("MissingPermission")
    override fun startRecord(coroutineScope: CoroutineScope): Boolean {
        // The base check runs first; a false from it returns before anything is opened or any
        // state changes here.
        if (!super.startRecord(coroutineScope)) return false
        val out = getFile() ?: return false
        // A second call while recording keeps the running writer and reports success without
        // opening another AudioRecord.
        if (isRecording()) return true
        out.parentFile?.mkdirs()
        // getMinBufferSize returns a negative error code for unsupported settings; coerceAtLeast
        // keeps the buffer at least 2048 bytes, so it is never empty or negative.
        val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat).coerceAtLeast(2048)
        val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize)
        // The count is reset so that stopRecord reports only this recording's seconds.
        setElapsedSeconds(0)
        setRecordState(InternalRecordState.RECORDING)
        scope = coroutineScope
        // The job is kept so that stopRecord can wait until the file is closed before converting
        // it.
        writer = coroutineScope.launch(Dispatchers.IO) {
            try {
                audioRecord.startRecording()
                FileOutputStream(out).use { stream ->
                    val data = ByteArray(bufferSize)
                    while (isRecording()) {
                        val read = audioRecord.read(data, 0, bufferSize)
                        // read returns a byte count or a negative error code; only positive counts
                        // are written, so errors and empty reads add nothing to the file.
                        if (read > 0) stream.write(data, 0, read)
                    }
                }
            } catch (e: Exception) {
                LogFacade.info("PcmRecorder", "record failed: $e")
                // The error state is set on the main thread.
                withContext(Dispatchers.Main) { setRecordState(InternalRecordState.ERROR) }
            } finally {
                // The AudioRecord belongs to this job alone and is released on every exit, whether
                // the loop ended normally or failed.
                audioRecord.release()
            }
        }
        return true
    }

    override fun stopRecord(resultCallback: ((RecordResultHolder.RecordResult) -> Unit)?): File? {
        // Read before the base stop, so the reported length is the count at the moment of
        // stopping.
        val seconds = getElapsedSeconds()
        val file = super.stopRecord(resultCallback)
        // The field is copied to a local so that the null check and the launch use one value.
        val scope = scope
        if (file != null && resultCallback != null && scope != null) {
            // Example: /x/rec.pcm gives /x/rec.wav in the same folder.
            val wav = File(file.parentFile, file.nameWithoutExtension + ".wav")
            val written = writer
            scope.launch {
                // The PCM is complete once the writing loop has closed it.
                written?.join()
                // If the conversion fails, catch logs it and nothing is collected, so the callback
                // is not called.
                PcmToWavConverter.flowPcmToWav(channelConfig, sampleRate, audioFormat, file.absolutePath, wav.absolutePath)
                    .flowOn(Dispatchers.IO)
                    .catch { LogFacade.info("PcmRecorder", "wav failed: $it") }
                    .collect { resultCallback(RecordResultHolder.RecordResult(it, seconds)) }
            }
        }
        // Returns the PCM file at once; the WAV comes later through the callback, and only when
        // both a callback and a scope exist.
        return file
    }

    private var scope: CoroutineScope? = null

    private var writer: Job? = null
}
