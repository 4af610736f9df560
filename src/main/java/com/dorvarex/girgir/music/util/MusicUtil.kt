package com.dorvarex.girgir.music.util

import com.jxinsurance.tcqianshou.R
import com.dorvarex.girgir.framework.util.ActivityTracker

object MusicUtil {
    /** The width in px of the play bar's progress track. */
    fun getTrackWidth(): Int = ActivityTracker.getApplicationContext().resources.getDimensionPixelSize(R.dimen.music_play_bar_track_width)
}
