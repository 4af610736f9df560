/*
 * Turns a raw PCM file into a WAV file by writing a 44-byte RIFF header ahead of the unchanged
 * sample bytes, then deletes the PCM file. The work sits in a cold Flow, so nothing runs until it
 * is collected. onStart logs first, and the body emits the output path once on success. The file
 * I/O blocks and runs in whatever context collects the flow.
 */
package com.dorvarex.girgir.mediaservice.audio

import android.media.AudioFormat
import android.media.AudioRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import app.log.LogFacade
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object PcmToWavConverter {

    /**
     * 根据传进来的参数，将PCM文件转存成wav文件
     *
     * NOTES: 耗时操作，确保在非UI线程执行
     * @param channel 单声道还是立体声
     * @param sampleRate 采样率，常见的44.1kHz、48kHz、96kHz
     * @param audioFormat 采样精度，常见的16Bit
     * @param inputFilePath 输入的PCM文件路径
     * @param outputFilePath 输出的Wav文件路径
     * @return Flow<String>
     */
    fun flowPcmToWav(
        channel: Int,
        sampleRate: Int,
        audioFormat: Int,
        inputFilePath: String,
        outputFilePath: String,
    ): Flow<String> = flow {
        // Used only as the size of the copy buffer, as reported by the platform for this sample
        // rate, channel mask and format.
        val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, audioFormat)
        FileInputStream(inputFilePath).use { fis ->
        FileOutputStream(outputFilePath).use { fos ->
        val totalSize = fis.channel.size()
        // The RIFF size leaves out the 8 bytes of the tag and the size field itself, so 96000 PCM
        // bytes give 96000 + 44 - 8 = 96036.
        val encodedSize = totalSize + 44 - 8
        val bufferSize = minBufferSize
        val buffer = ByteArray(bufferSize)

        // Any mask other than CHANNEL_IN_MONO counts as two channels.
        val channelCount = if (channel == AudioFormat.CHANNEL_IN_MONO) 1 else 2
        // Uses a fixed 16 bits per sample, so 44100 Hz mono gives 44100 * 16 * 1 / 8 = 88200 bytes
        // per second.
        val byteRate = (sampleRate * 16 * channelCount) / 8
        writeWavHeader(
            fos,
            totalSize,
            encodedSize,
            sampleRate.toLong(),
            channelCount,
            byteRate.toLong(),
        )
        // The header is already written because the total size was known from the channel size,
        // and the samples are copied byte for byte after it.
        var readSize = fis.read(buffer)
        while (readSize != -1) {
            fos.write(buffer, 0, readSize)
            readSize = fis.read(buffer)
        }
        fis.close()
        fos.flush()
        fos.close()
        }
        }
        // 删除原始PCM16文件
        File(inputFilePath).delete()
        // The input is deleted and the path emitted only after both streams are closed. If the
        // copy throws, neither step happens.
        emit(outputFilePath)
        LogFacade.debug(
            TAG,
            "end flush into $outputFilePath on ${Thread.currentThread().name}.",
        )
    }.onStart {
        LogFacade.debug("$TAG ", "start on ${Thread.currentThread().name}")
    }

    /**
     * Each multi-byte field is little-endian, low byte first, so 44100 (0xAC44) is stored as 0x44,
     * 0xAC, 0, 0. The 0xff masks keep only the low 32 bits of each size.
     */
    private fun writeWavHeader(
        fos: FileOutputStream,
        totalAudioLen: Long,
        encodedSize: Long,
        sampleRate: Long,
        channels: Int,
        byteRate: Long,
    ) {
        val header = ByteArray(44)

        // RIFF/WAVE header
        header[0] = 'R'.code.toByte()
        header[1] = 'I'.code.toByte()
        header[2] = 'F'.code.toByte()
        header[3] = 'F'.code.toByte()
        // Bytes 4 to 7 hold the RIFF chunk size computed by the caller.
        header[4] = (encodedSize and 0xff).toByte()
        header[5] = (encodedSize shr 8 and 0xff).toByte()
        header[6] = (encodedSize shr 16 and 0xff).toByte()
        header[7] = (encodedSize shr 24 and 0xff).toByte()
        header[8] = 'W'.code.toByte()
        header[9] = 'A'.code.toByte()
        header[10] = 'V'.code.toByte()
        header[11] = 'E'.code.toByte()
        header[12] = 'f'.code.toByte()
        header[13] = 'm'.code.toByte()
        header[14] = 't'.code.toByte()
        header[15] = ' '.code.toByte()

        // 16 for PCM
        header[16] = 16
        header[17] = 0
        header[18] = 0
        header[19] = 0
        // AudioFormat, 1 for PCM
        header[20] = 1
        header[21] = 0
        // Number of channels, 1 for mono, 2 for stereo
        header[22] = channels.toByte()
        header[23] = 0
        // Sample rate
        // Byte rate = (Sample Rate * BitsPerSample * Channels) / 8
        header[24] = (sampleRate and 0xff).toByte()
        header[25] = (sampleRate shr 8 and 0xff).toByte()
        header[26] = (sampleRate shr 16 and 0xff).toByte()
        header[27] = (sampleRate shr 24 and 0xff).toByte()

        // Bytes 28 to 31 hold the byte rate. The block align after it is channels * 2, which is 2
        // for mono and 4 for stereo.
        header[28] = (byteRate and 0xff).toByte()
        header[29] = (byteRate shr 8 and 0xff).toByte()
        header[30] = (byteRate shr 16 and 0xff).toByte()
        header[31] = (byteRate shr 24 and 0xff).toByte()
        // Block align
        header[32] = (channels * 16 / 8).toByte()
        header[33] = 0
        // Bits per sample
        header[34] = 16
        header[35] = 0
        // Data chunk
        header[36] = 'd'.code.toByte()
        header[37] = 'a'.code.toByte()
        header[38] = 't'.code.toByte()
        header[39] = 'a'.code.toByte()
        // The data chunk size is the raw PCM length, with the header excluded.
        header[40] = (totalAudioLen and 0xff).toByte()
        header[41] = (totalAudioLen shr 8 and 0xff).toByte()
        header[42] = (totalAudioLen shr 16 and 0xff).toByte()
        header[43] = (totalAudioLen shr 24 and 0xff).toByte()

        // Written once at the start of the stream, before any sample byte.
        fos.write(header, 0, 44)
    }

    private const val TAG = "suspendPcmToWav"
}
