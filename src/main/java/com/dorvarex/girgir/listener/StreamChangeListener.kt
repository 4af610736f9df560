package com.dorvarex.girgir.listener

import tv.athena.live.api.wath.LiveStatus
import tv.athena.live.api.wath.MicInfoV2
import tv.athena.live.api.wath.bean.LineStreamInfo

/** Told when the stream of a mic position (from 1) changes. */
interface StreamChangeListener {
    fun onStreamChange(pos: Int, micLiveStatus: LiveStatus, audioStreamStatus: Int, line: LineStreamInfo, audioControlStatus: Int) {}

    /** What mic position pos carries changed. */
    fun onMicInfoChange(pos: Int, mic: MicInfoV2) {}

    /** User who went live on (or left) mic index; reason is the media type. */
    fun onMicLiveStatusChange(index: Int, who: Long, liveStatus: LiveStatus, reason: Int) {}
}
