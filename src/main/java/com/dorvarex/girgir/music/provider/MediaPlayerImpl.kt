package com.dorvarex.girgir.music.provider

import com.dorvarex.girgir.blinddate.music.api.IMediaPlayer
import com.thunder.livesdk.ThunderAudioFilePlayer

/** Listening to a library song from its url, through the media SDK's audio file player (not published). */
class MediaPlayerImpl : IMediaPlayer {
    private var player: ThunderAudioFilePlayer? = null
    private var playing = false

    override fun play(url: String) {
        val p = player ?: ThunderAudioFilePlayer().also { player = it }
        p.stop()
        p.enablePublish(false)
        playing = p.open(url)
        if (playing) p.play()
    }

    override fun stop() {
        player?.stop()
        player?.close()
        playing = false
    }

    override fun isPlaying(): Boolean = playing
}
