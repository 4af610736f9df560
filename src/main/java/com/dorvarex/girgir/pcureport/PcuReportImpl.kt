/*
 * Forwards channel join and leave events and video start and stop events to the ChannelStats and
 * VideoReport singletons, and keeps the joined channel id so that video reports carry it. After
 * addLivecyclerObserver registers it with an owner, it starts ChannelStats background timing when
 * the owner stops and ends that timing when the owner starts again.
 */
package com.dorvarex.girgir.pcureport

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = IPcuReport::class)
class PcuReportImpl : IPcuReport, LifecycleObserver {

    /**
     * Id of the current channel. It is 0 when no channel is joined, and video reports receive 0
     * before a join or after a leave.
     */
    private var channelSid = 0L

    override fun addLivecyclerObserver(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * 加入房间
     */
    override fun onJoinChannelSuccessReport(sid: Long) {
        channelSid = sid
        ChannelStats.getInstance().onJoinChannelSuccess(sid)
    }

    /**
     * 离开房间
     */
    override fun leaveCurrentChannelReport() {
        // ChannelStats is told to leave only when a join was recorded, so repeated leaves report
        // to it once. VideoReport is told to leave every time.
        if (channelSid != 0L) {
            channelSid = 0
            ChannelStats.getInstance().leaveCurrentChannel()
        }
        VideoReport.getInstance().leaveCurrentChannel()
    }

    /**
     * 视频停止
     */
    override fun onVideoStop(uid: Long) {
        VideoReport.getInstance().onVideoStop(uid, channelSid)
    }

    /**
     * 拉流成功
     */
    override fun onVideoPlaying(streamUid: Long, wdith: Int, height: Int) {
        VideoReport.getInstance().onVideoPlaying(streamUid, channelSid, wdith, height)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        ChannelStats.channelTag = "channel"
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun OnStart() {
        ChannelStats.getInstance().endBackGroupStatistic()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        ChannelStats.getInstance().startBackGroupStatistic()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
    }

}
