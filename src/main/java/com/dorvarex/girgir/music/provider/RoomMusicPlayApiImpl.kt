/*
 * Wraps one ThunderAudioFilePlayer, which the first startMusic creates and every later song
 * reuses, and keeps the play, mute and volume state here. Volume is a 0..1 float sent to the SDK
 * as 0..100, so 0.5 becomes 50; the published volume always follows it, while the local volume
 * follows it only when not muted. Play end reaches the caller's finish callback, and progress
 * reports are posted on Sly.
 */
package com.dorvarex.girgir.music.provider

import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.blinddate.music.callback.IRoomMusicPlayFinishCallback
import com.dorvarex.girgir.blinddate.music.callback.MusicPlayEvents
import com.dorvarex.girgir.blinddate.music.data.MusicSong
import com.dorvarex.girgir.framework.kt.ValuePair
import com.thunder.livesdk.IThunderAudioFilePlayerEventCallback
import com.thunder.livesdk.ThunderAudioFilePlayer
import tv.athena.core.sly.Sly

/** Plays the room's songs through the media SDK's audio file player, which mixes them into the mic. */
class RoomMusicPlayApiImpl : IRoomMusicPlayApi {

    private var player: ThunderAudioFilePlayer? = null
    private var playing = false
    /**
     * Set by mutePlayerLocalVolumeToZero and cleared by resumePlayerLocalVolume; it outlasts song
     * changes, so a new song starts locally silent while muted.
     */
    private var muted = false
    private var volume = 1f

    override val currentVolume: Float
        get() = if (muted) 0f else volume

    override val songPlayProgress: Long
        get() = player?.currentPlayTimeMS ?: 0L

    /** (total, current) in milliseconds. */
    override val songDuration: ValuePair<Long, Long>
        get() = ValuePair(player?.totalPlayTimeMS ?: 0L, player?.currentPlayTimeMS ?: 0L)

    override val isMusicPlaying: Boolean
        get() = playing

    override fun startMusic(musicSong: MusicSong, callback: IRoomMusicPlayFinishCallback) {
        val p = player ?: ThunderAudioFilePlayer().also { player = it }
        // Stops whatever the reused player was playing before its callback and file are replaced.
        p.stop()
        p.setPlayerEventCallback(object : IThunderAudioFilePlayerEventCallback() {
            override fun onAudioFilePlayEnd() {
                playing = false
                callback.onPlayFinish(musicSong, true)
            }

            override fun onAudioFileVolume(volume: Long, currentMs: Long, totalMs: Long) {
                Sly.post(MusicPlayEvents.AudioFileVolumeEvent(currentMs, totalMs))
            }
        })
        // A file that can't be opened ends the song at once with success false.
        if (!p.open(musicSong.songInfo.path)) {
            playing = false
            callback.onPlayFinish(musicSong, false)
            return
        }
        p.enablePublish(true)
        p.setPlayVolume((volume * 100).toInt())
        // Uses currentVolume rather than volume, so while muted the new song's local volume stays
        // 0.
        p.setPlayerLocalVolume((currentVolume * 100).toInt())
        p.play()
        playing = true
    }

    override fun resumePlayingSong() {
        player?.resume()
        // Counts as playing only when a player exists, so before any startMusic this leaves
        // playing false.
        playing = player != null
    }

    override fun pausePlayingSong() {
        player?.pause()
        playing = false
    }

    override fun stopPlayingMusic() {
        player?.stop()
        player?.close()
        playing = false
    }

    override fun resumePlayerLocalVolume() {
        muted = false
        player?.setPlayerLocalVolume((volume * 100).toInt())
    }

    override fun mutePlayerLocalVolumeToZero() {
        muted = true
        player?.setPlayerLocalVolume(0)
    }

    override fun setMusicVolume(volume: Float) {
        this.volume = volume
        player?.setPlayVolume((volume * 100).toInt())
    }
}
