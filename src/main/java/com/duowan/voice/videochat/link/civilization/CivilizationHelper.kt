package com.duowan.voice.videochat.link.civilization

/**
 * The civilization reminder of a man's video call: shown once the call has run 5 s (until the user
 * ticks "don't show again", kept under spKey) and dismissed after SHOW_TIME.
 */
class CivilizationHelper {

    var isCivilizationShown = false

    private var shownAt = -1L

    /** True once the reminder has been up for SHOW_TIME of call time. */
    fun shouldDismiss(startLiveTime: Long): Boolean {
        if (!isCivilizationShown) return false
        if (shownAt < 0) shownAt = startLiveTime
        return startLiveTime - shownAt >= SHOW_TIME
    }

    companion object {
        const val spKey = "video_chat_civilization_reminder_never"
        const val SHOW_TIME = 10_000L
    }
}
