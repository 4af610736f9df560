package com.dorvarex.girgir.pcureport

import androidx.lifecycle.LifecycleOwner

/** The channel stay and video play report (PCU): told when a channel is joined or left and a stream plays or stops. */
interface IPcuReport {
    fun addLivecyclerObserver(lifecycleOwner: LifecycleOwner)

    fun onJoinChannelSuccessReport(sid: Long)

    fun leaveCurrentChannelReport()

    fun onVideoStop(uid: Long)

    fun onVideoPlaying(streamUid: Long, wdith: Int, height: Int)
}
