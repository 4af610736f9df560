/*
 * Controls PCM players keyed by a player tag: play starts one with a PcmProperty and an optional
 * VolumeIndicatorProperty; the setters and controls answer a Boolean, and the volume getters
 * return an Int.
 */
package tv.athena.live.api.broadcast

import tv.athena.live.api.broadcast.bean.PcmProperty
import tv.athena.live.api.broadcast.bean.VolumeIndicatorProperty

interface IAudioPcmPlayer {
    /**
     * publish must be given here, unlike the file player's nullable flag.
     */
    fun play(playerTag: String, publish: Boolean, pcmProperty: PcmProperty,volumeIndicatorProperty: VolumeIndicatorProperty?)

    fun setPlayVolume(playerTag: String, volume: Int): Boolean

    fun setPlayerLocalVolume(playerTag: String, volume: Int): Boolean

    fun setPlayerPublishVolume(playerTag: String, volume: Int): Boolean

    fun getPlayerLocalVolume(playerTag: String): Int

    fun getPlayerPublishVolume(playerTag: String): Int

    fun setSemitone(playerTag: String, tone: Int): Boolean

    fun setTempo(playerTag: String, tempo: Float): Boolean

    fun setPosition(playerTag: String, azimuth: Int): Boolean

    fun enablePublish(playerTag: String, enablePublish: Boolean): Boolean

    fun pause(playerTag: String): Boolean

    fun resume(playerTag: String): Boolean

    fun stop(playerTag: String): Boolean

    fun close(playerTag: String): Boolean

    /**
     * Takes no tag, so it acts on no single player.
     */
    fun destroyAudioFilePlayer()
}
