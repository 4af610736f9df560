package com.duowan.voice.videochat.link.civilization

import tv.athena.util.CommonPref

/**
 * The civilization reminder of a man's video call: shown once per call, once the call has run 5 s,
 * and dismissed after SHOW_TIME. That this call's reminder was shown is kept under spKey, which the
 * call page's timer reads before showing it; each call's helper starts it over.
 */
class CivilizationHelper {

    var isCivilizationShown = false
        set(value) {
            field = value
            CommonPref.instance().putBoolean(spKey, value)
        }

    private var shownAt = -1L

    init {
        CommonPref.instance().putBoolean(spKey, false)
    }

    /** True once the reminder has been up for SHOW_TIME of call time. */
    fun shouldDismiss(startLiveTime: Long): Boolean {
        if (!isCivilizationShown) return false
        if (shownAt < 0) shownAt = startLiveTime
        return startLiveTime - shownAt >= SHOW_TIME
    }

    companion object {
        const val spKey = "video_chat_civilization_reminder_shown"
        const val SHOW_TIME = 10_000L
    }
}
