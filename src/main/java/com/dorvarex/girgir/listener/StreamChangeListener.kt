package com.dorvarex.girgir.listener

import tv.athena.live.api.wath.LiveStatus
import tv.athena.live.api.wath.bean.LineStreamInfo

/** Told when the stream of a mic position (from 1) changes. */
interface StreamChangeListener {
    fun onStreamChange(pos: Int, micLiveStatus: LiveStatus, audioStreamStatus: Int, line: LineStreamInfo, audioControlStatus: Int) {}
}
