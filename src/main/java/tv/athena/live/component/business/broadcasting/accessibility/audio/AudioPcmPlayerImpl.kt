/*
 * Wraps a ThunderHandle's PCM audio players behind IAudioPcmPlayer, keeping one
 * ThunderAudioPcmPlayer per caller-supplied tag in a map. play must run first for a tag. It
 * creates or reuses the player, opens it with the sample rate and channel count, and wires a
 * callback that pulls PCM data from the caller and forwards volume reports. It then starts
 * playback and sets publishing. The per-tag methods look the tag up and return false or 0 when no
 * player is stored, so calls before play or after close do nothing. close destroys one player and
 * frees its tag, while destroyAudioFilePlayer destroys them all.
 */
package tv.athena.live.component.business.broadcasting.accessibility.audio

import com.thunder.livesdk.IThunderAudioPcmPlayerEventCallback
import com.thunder.livesdk.ThunderAudioPcmPlayer
import java.nio.ByteBuffer
import java.util.HashMap
import tv.athena.live.api.broadcast.IAudioPcmPlayer
import tv.athena.live.api.broadcast.bean.AthAudioPcmData
import tv.athena.live.api.broadcast.bean.PcmProperty
import tv.athena.live.api.broadcast.bean.VolumeIndicatorProperty
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandle
import tv.athena.live.utils.ALog

/**
 * AudioPcmPlayer 的具体实现
 */
class AudioPcmPlayerImpl(private val thunderHandle: ThunderHandle) : IAudioPcmPlayer{

    /**
     * TAG
     */
    private val TAG ="AudioPcmPlayerImpl"

    /**
     * [ThunderAudioPcmPlayer]对象集合
     */
    private val players: HashMap<String, ThunderAudioPcmPlayer> = HashMap()

    /**
     * A second play with the same tag reuses the stored player, reopening it and replacing its
     * callback instead of creating another one.
     */
    override fun play(playerTag: String, publish: Boolean, pcmProperty: PcmProperty,volumeIndicatorProperty: VolumeIndicatorProperty?) {
        ALog.i(TAG,"[play] $playerTag, $pcmProperty, $volumeIndicatorProperty")
        val player = if (players[playerTag] != null) {
            players[playerTag]
        } else {
            // The elvis return runs before the assignment, so if the handle yields null, play
            // exits with nothing stored and later calls for this tag report failure.
            players[playerTag] = thunderHandle.createAudioPcmPlayer() ?: return
            players[playerTag]
        }
        player?.let {
            // The player is opened with the format before the callback is set and before play, so
            // pulled data is read with this rate and channel count, for example 44100 and 2.
            it.open(pcmProperty.sampleRate, pcmProperty.channels)
            it.setPlayerEventCallback(object :
                IThunderAudioPcmPlayerEventCallback {
                override fun onPullAudioPcmData(buffer: ByteBuffer?): Int {
                    // playCallback is called with the buffer's capacity, or 0 when the buffer is
                    // null, and returns a function that is invoked to produce the PCM chunk.
                    // pcm.data must fit in the buffer's remaining space, since ByteBuffer.put
                    // throws BufferOverflowException otherwise.
                    val pcm: AthAudioPcmData = pcmProperty.playCallback.invoke(buffer?.capacity() ?: 0).invoke()
                    buffer?.put(pcm.data)
                    ALog.i(TAG,"[play] onPullAudioPcmData:${buffer?.capacity()}")
                    // The byte count handed back to the player comes from pcm.size, not from how
                    // many bytes were written.
                    return pcm.size
                }

                override fun onAudioPcmVolumeInfo(volume: Long, currentMs: Long) {
                    super.onAudioPcmVolumeInfo(volume, currentMs)
                    // Volume reports reach the caller only when a VolumeIndicatorProperty with a
                    // non-null callback was passed.
                    volumeIndicatorProperty?.callback?.invoke(volume,currentMs)
                    ALog.i(TAG,"[play] volume:$volume,currentMs:$currentMs")
                }
            })
            // Without a VolumeIndicatorProperty, volume indication is left at whatever the player
            // already has.
            volumeIndicatorProperty?.let { property ->
                it.enableVolumeIndication(property.enable,property.interval)
            }
            // Publishing is set only after playback starts, and it is applied again on every play
            // call.
            it.play()
            it.enablePublish(publish)
        }
    }

    /**
     * This setter and the ones below return true as soon as the tag has a player. The value
     * returned by the underlying player call is discarded.
     */
    override fun setPlayVolume(playerTag: String, volume: Int): Boolean {
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "setPlayVolume success,($playerTag)")
            player.setPlayVolume(volume)
            true
        } else {
            ALog.i(TAG, "setPlayVolume failed,($playerTag)")
            false
        }
    }

    override fun setPlayerLocalVolume(playerTag: String, volume: Int): Boolean {
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "setPlayerLocalVolume success,($playerTag)")
            player.setPlayerLocalVolume(volume)
            true
        } else {
            ALog.i(TAG, "setPlayerLocalVolume failed,($playerTag)")
            false
        }
    }

    override fun setPlayerPublishVolume(playerTag: String, volume: Int): Boolean {
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "setPlayerPublishVolume success,($playerTag)")
            player.setPlayerPublishVolume(volume)
            true
        } else {
            ALog.i(TAG, "setPlayerPublishVolume failed,($playerTag)")
            false
        }
    }

    /**
     * A missing tag yields 0, which cannot be told apart from a real volume of 0.
     */
    override fun getPlayerLocalVolume(playerTag: String): Int {
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "getPlayerLocalVolume success,($playerTag)")
            player.playerLocalVolume
        } else {
            ALog.i(TAG, "getPlayerLocalVolume failed,($playerTag)")
            0
        }
    }

    override fun getPlayerPublishVolume(playerTag: String): Int {
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "getPlayerPublishVolume success,($playerTag)")
            player.playerPublishVolume
        } else {
            ALog.i(TAG, "getPlayerPublishVolume failed,($playerTag)")
            0
        }
    }

    override fun setSemitone(playerTag: String, tone: Int): Boolean {
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "setSemitone success,($playerTag)")
            player.setSemitone(tone)
            true
        } else {
            ALog.i(TAG, "setSemitone failed,($playerTag)")
            false
        }
    }

    override fun setTempo(playerTag: String, tempo: Float): Boolean {
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "setTempo success,($playerTag)")
            player.setTempo(tempo)
            true
        } else {
            ALog.i(TAG, "setTempo failed,($playerTag)")
            false
        }
    }

    override fun setPosition(playerTag: String, azimuth: Int): Boolean {
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "setPosition success,($playerTag)")
            player.setPosition(azimuth)
            true
        } else {
            ALog.i(TAG, "setPosition failed,($playerTag)")
            false
        }
    }

    override fun enablePublish(playerTag: String, enablePublish: Boolean): Boolean {
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "enablePublish success,($playerTag)")
            player.enablePublish(enablePublish)
            true
        } else {
            ALog.i(TAG, "enablePublish failed players,($playerTag)")
            false
        }
    }

    /**
     * pause, resume and stop leave the player in the map, so the tag stays usable. Only close and
     * destroyAudioFilePlayer remove it.
     */
    override fun pause(playerTag: String): Boolean {
        val player = players[playerTag]
        if (player != null) {
            player.pause()
            ALog.i(TAG, "pause success,($playerTag)")
        } else {
            ALog.i(TAG, "pause failed players,($playerTag)")
            return false
        }
        return true
    }

    override fun resume(playerTag: String): Boolean {
        val player = players[playerTag]
        if (player != null) {
            player.resume()
            ALog.i(TAG, "resume success,($playerTag)")
        } else {
            ALog.i(TAG, "resume failed players,($playerTag)")
            return false
        }
        return true
    }

    override fun stop(playerTag: String): Boolean {
        val player = players[playerTag]
        if (player != null) {
            player.stop()
            ALog.i(TAG, "stop success,($playerTag)")
        } else {
            ALog.i(TAG, "stop failed players,($playerTag)")
            return false
        }
        return true
    }

    /**
     * The player is closed, then destroyed through the handle, then removed, so a later play with
     * this tag creates a fresh player.
     */
    override fun close(playerTag: String): Boolean {
        val player = players[playerTag]
        if (player != null) {
            player.close()
            thunderHandle.destroyAudioPcmPlayer(player)
            players.remove(playerTag)
            ALog.i(TAG, "close success,($playerTag)")
        } else {
            ALog.i(TAG, "close failed players,($playerTag)")
            return false
        }
        return true
    }

    /**
     * Every stored player is destroyed through the handle, without a close call. The map is
     * cleared only after the loop, because removing keys while iterating players.keys would throw
     * ConcurrentModificationException. Afterwards every per-tag call returns false or 0 until play
     * runs again.
     */
    override fun destroyAudioFilePlayer() {
        ALog.i(TAG, "destroyAudioFilePlayer ")
        for (key in players.keys) {
            val mediaPlayer = players[key]
            if (mediaPlayer != null) {
                thunderHandle.destroyAudioPcmPlayer(mediaPlayer)
            }
        }
        players.clear()
    }

    /**
     * Seek to a new playing position.
     *
     * @param timeMS The new playing position in ms.
     */
    fun seek(playerTag: String, timeMS: Long): Boolean {
        // This method is not an override, so callers need the AudioPcmPlayerImpl type rather than
        // IAudioPcmPlayer. The same holds for the play-time methods below.
        val player = players[playerTag]
        return if (player != null) {
            player.seek(timeMS)
            ALog.i(TAG, "seek success,($playerTag)")
            true
        } else {
            ALog.i(TAG, "seek failed players,($playerTag)")
            false
        }
    }


    /**
     * Get the total play time in ms.
     *
     * @return The total play time in ms, or 0 if there is no player for [playerTag].
     */
    fun getTotalPlayTimeMS(playerTag: String): Long {
        // A missing tag yields 0, the same value as an empty or unset duration.
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "getTotalPlayTimeMS success,($playerTag)")
            player.totalPlayTimeMS
        } else {
            ALog.i(TAG, "getTotalPlayTimeMS failed,($playerTag)")
            0
        }
    }


    /**
     * Set the playback duration.
     *
     * @param timeMS the customized total playback duration in ms.
     */
    fun setTotalPlayTimeMS(playerTag: String, timeMS: Long): Boolean {
        // Returns true once the tag has a player. It does not check the duration against the data
        // pulled so far.
        val player = players[playerTag]
        return if (player != null) {
            player.setTotalPlayTimeMS(timeMS)
            ALog.i(TAG, "setTotalPlayTimeMS success,($playerTag)")
            true
        } else {
            ALog.i(TAG, "setTotalPlayTimeMS failed players,($playerTag)")
            false
        }
    }


    /**
     * Get the current playing position ( from 0 ) in ms.
     *
     * @return The current playing position ( from 0 ) in ms, or 0 if there is no player for [playerTag].
     */
    fun getCurrentPlayTimeMS(playerTag: String): Long {
        // A missing tag yields 0, which matches a player still at its start position.
        val player = players[playerTag]
        return if (player != null) {
            ALog.i(TAG, "getCurrentPlayTimeMS success,($playerTag)")
            player.currentPlayTimeMS
        } else {
            ALog.i(TAG, "getCurrentPlayTimeMS failed,($playerTag)")
            0
        }
    }
}
