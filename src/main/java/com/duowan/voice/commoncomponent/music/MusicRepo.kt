package com.duowan.voice.commoncomponent.music

import log.LogUtil

/** The room's music playing state that outlives the room page (kept while the room is minimized). */
object MusicRepo {
    /** True while the room's live audio (the music mixed into it) is held back. */
    @Volatile
    var pauseLiveAudio = false
        private set

    fun setPauseLiveAudio(pause: Boolean) {
        LogUtil.info("MusicRepo", "setPauseLiveAudio $pause")
        pauseLiveAudio = pause
    }
}
