package tv.athena.live.api.broadcast.bean

/**
 * The format of a PCM player's audio and where it pulls the audio from: playCallback gets the
 * buffer's capacity and gives the function that produces the next chunk.
 */
class PcmProperty(
    val sampleRate: Int,
    val channels: Int,
    val playCallback: (Int) -> () -> AthAudioPcmData
)
