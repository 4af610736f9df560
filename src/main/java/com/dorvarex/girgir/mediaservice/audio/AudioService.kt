/*
 * Holds the capture settings for mono 16-bit PCM at 44100 Hz and a microphone AudioRecord built
 * lazily from them, plus a writer that streams the raw samples to a file. AudioFileWriter is an
 * RxJava Consumer whose accept takes a file path. It then reads from the recorder into a buffer
 * and appends each chunk to the file while the volatile recording flag stays true. Once the flag
 * turns false the loop ends, and the stream is flushed and closed.
 */
package com.dorvarex.girgir.mediaservice.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.text.TextUtils
import io.reactivex.functions.Consumer
import java.io.FileOutputStream
import java.io.IOException
import tv.athena.klog.api.Logger

class AudioService {
    private val TAG = "AudioService"

    //录音机当前状态
    private enum class InternalRecordState {
        INITIAL,//初始
        RECORDING,//录音中
        PAUSED,//暂停录音
        RELEASED,//释放资源
        ERROR;//出错
    }

    private var state = InternalRecordState.INITIAL

    private var outputPath = ""

    @Volatile
    private var recording = false
    private val recordTimer: RecordTimer by lazy(LazyThreadSafetyMode.NONE) {
        RecordTimer()
    }

    /**
     * 采样频率，代表每秒钟采样多少次，经常所带的单位为HZ，
     * 常用采样率  8000Hz,11025Hz,22050Hz,44100Hz，60000Hz, 96000
     */
    val sampleRate = 44100
    /**
     * 声道数 CHANNEL_IN_MONO 单声道 CHANNEL_IN_STEREO 双声道
     */
    val channelConfig = AudioFormat.CHANNEL_IN_MONO

    /**
     * 采样精度，即每次采样写入的位数. ENCODING_PCM_8BIT表示每次写入8比特位
     * ,ENCODING_PCM_16BIT表示每次写入16比特位
     * ENCODING_PCM_32BIT表示每次写入32比特位
     */
    val audioFormat = AudioFormat.ENCODING_PCM_16BIT

    /**
     * The minimum size the platform reports for these settings. It serves both as the recorder's
     * internal buffer and as the writer's chunk size for each read.
     */
    val bufferSize = AudioRecord.getMinBufferSize(
        sampleRate,
        channelConfig,
        audioFormat
    )

    /**
     * Created on first access without synchronization, so that first access must not happen from
     * two threads at once.
     */
    private val audioRecorder: AudioRecord by lazy(LazyThreadSafetyMode.NONE) {
        AudioRecord(
            MediaRecorder.AudioSource.MIC,
            sampleRate,
            channelConfig,
            audioFormat,
            bufferSize
        )
    }

    private class AudioFileWriter<T>(
        private val audioService: AudioService
    ) : Consumer<Any?> {

        @Throws(IOException::class)
        fun writeAudioFile(path: String?) {
            // A null or empty path writes nothing and opens no file.
            if (TextUtils.isEmpty(path)) {
                return
            }
            val data = ByteArray(audioService.bufferSize)
            // Creates the file, or truncates an existing one, so each recording overwrites the
            // previous contents.
            val fileOutputStream = FileOutputStream(path)
            try {
                while (audioService.recording) {
                    // Error codes such as ERROR_INVALID_OPERATION (-3) and empty reads are skipped, and the loop reads again.
                    val readSize = audioService.audioRecorder?.read(
                        data,
                        0,
                        audioService.bufferSize
                    ) ?: 0
                    if (readSize <= 0) {
                        //-3
                        continue
                    }
                    fileOutputStream.write(data, 0, readSize)
                }
                Logger.log(audioService.TAG, "audio record stop. ")

                // Flushed once after the loop ends; the finally block closes the stream even if a
                // write throws.
                fileOutputStream.flush()
            } finally {
                fileOutputStream.close()
            }
        }

        override fun accept(path : Any?) {
            // The emitted value is cast to String?, so any other type throws ClassCastException.
            writeAudioFile(path as String?)
        }
    }
}
