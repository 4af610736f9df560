package tv.athena.live.api.broadcast.bean

/**
 * One chunk of PCM audio for a PCM player: the bytes and how many of them count.
 */
class AthAudioPcmData(val data: ByteArray, val size: Int)
