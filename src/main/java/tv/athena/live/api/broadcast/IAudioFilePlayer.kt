/*
 * Controls audio file players keyed by the file path: every method except the no-argument
 * destroyAudioFilePlayer names the file it acts on.
 */
package tv.athena.live.api.broadcast

import com.thunder.livesdk.IThunderAudioFilePlayerEventCallback

interface IAudioFilePlayer {
    /**
     * callback and enablePublish may be null; setPlayerEventCallback takes the same interval and
     * callback pair, but its callback must be non-null.
     */
    fun play(audioPath: String, interval: Int, callback: IThunderAudioFilePlayerEventCallback?, enablePublish: Boolean?): Int

    fun enablePublish(audioPath: String, enablePublish: Boolean): Int

    fun pause(audioPath: String): Int

    fun resume(audioPath: String): Int

    fun stop(audioPath: String): Int

    fun close(audioPath: String): Int

    fun setPlayerEventCallback(audioPath: String, interval: Int, callback: IThunderAudioFilePlayerEventCallback): Int

    /**
     * Both play times are nullable Longs in milliseconds.
     */
    fun getCurrentPlayTimeMS(audioPath: String): Long?

    fun getTotalPlayTimeMS(audioPath: String): Long?

    fun destroyAudioFilePlayer()

    /**
     * Unlike the no-argument overload, this one acts on one file and returns an Int.
     */
    fun destroyAudioFilePlayer(audioPath: String): Int

    fun setPlayVolume(audioPath: String, volume: Int)

    fun setLooping(audioPath: String, cycle: Int): Int

    fun setSemitone(audioPath: String, semitone: Int)

    fun setTempo(audioPath: String, tempo: Float)

    fun setPosition(audioPath: String, azimuth: Int)

    fun getPlayerLocalVolume(audioPath: String): Int

    fun setPlayerLocalVolume(audioPath: String, volume: Int)

    fun getPlayerPublishVolume(audioPath: String): Int

    fun setPlayerPublishVolume(audioPath: String, volume: Int)
}
