/*
 * Tracks each stream in play by its uid, with the channel, start time and size from its first
 * playing call. Each stream gets one Hiido event under the pcu event id with the video label. A
 * stop reports and drops that stream; leaving the channel reports and drops all of them.
 */
package com.dorvarex.girgir.pcureport

import android.os.SystemClock
import app.log.LogFacade
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.core.axis.Axis

/** How long each stream played in a channel (and at what size); reported (Hiido) when it stops or the channel is left. */
class VideoReport private constructor() {

    private class Playing(val sid: Long, val start: Long, val width: Int, val height: Int)

    private val playing = HashMap<Long, Playing>()

    @Synchronized
    fun onVideoPlaying(uid: Long, sid: Long, width: Int, height: Int) {
        /**
         * Later playing calls for a tracked stream are ignored, so the duration runs from the
         * first call and the size stays the first size.
         */
        if (!playing.containsKey(uid)) {
            playing[uid] = Playing(sid, SystemClock.elapsedRealtime(), width, height)
        }
    }

    @Synchronized
    fun onVideoStop(uid: Long, sid: Long) {
        playing.remove(uid)?.let { report(uid, it) }
    }

    @Synchronized
    fun leaveCurrentChannel() {
        playing.forEach { (uid, it) -> report(uid, it) }
        playing.clear()
    }

    private fun report(uid: Long, play: Playing) {
        val property = Property().apply {
            putString("sid", play.sid.toString())
            putString("streamUid", uid.toString())
            // Start at 5,000 ms and report at 65,000 ms give duration 60000.
            putString("duration", (SystemClock.elapsedRealtime() - play.start).toString())
            putString("size", "${play.width}x${play.height}")
        }
        LogFacade.info(TAG, "video $property")
        Axis.getService(IHiido::class.java)?.sendEvent(ChannelStats.EVENT_ID, LABEL_VIDEO, property)
    }

    companion object {
        private const val TAG = "VideoReport"
        const val LABEL_VIDEO = "video"

        private val shared by lazy { VideoReport() }

        @JvmStatic
        fun getInstance(): VideoReport = shared
    }
}
