package com.dorvarex.girgir.blinddate.music.callback

import com.dorvarex.girgir.blinddate.music.data.MusicSong
import tv.athena.core.sly.SlyMessage

/** The player's events, posted on the Sly bus. */
object MusicPlayEvents {
    /** The playing song changed its state (started, paused, resumed, finished, downloading). */
    class MusicPlayStateEvent(val song: MusicSong) : SlyMessage

    /** Play stopped for good: no song is current any more. */
    class MusicPlayTerminalEvent : SlyMessage

    /** The playing file's progress: [current] of [total] milliseconds. */
    class AudioFileVolumeEvent(val current: Long, val total: Long) : SlyMessage
}
