/*
 * Keeps the watched room's info up to date. A sid observer starts a load through the room-info
 * component API whenever a new positive sid appears, and server broadcasts for that sid replace
 * the info after that. Both paths end in update, which stores the info, rebuilds the mic map and
 * then calls the listeners. onCreate registers the bus and the observer, and onDestroy removes
 * both and clears the data.
 */
package tv.athena.live.component.business.wath

import androidx.lifecycle.Observer
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.SlyBus
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.roominfov2.RoomInfoV2Api
import tv.athena.live.api.wath.WatchListenerApi
import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.utils.ALog
import tv.athena.service.api.event.ServiceBroadcastEvent

/**
 * The watch component's data: the room's info and its mics by position (from 1). Loaded through the room-info
 * component (lpfLiveRoomTemplateV2 getLiveRoomInfoV2) once the room's sid is known, then replaced by each info the
 * server broadcasts to the room (lpfLiveRoomTemplateV2 liveRoomInfoBroadcastV2, a name no file gives: chosen after
 * the voice room's liveRoomInfoBroadcast); each change goes to the listeners set on the API.
 */
class WatchViewModel : IComponentViewModel {
    private val TAG = "WatchViewModel"

    var liveRoomInfo: LpfLiveroomtemplateV2.LiveRoomInfoV2? = null
        private set
    var micInfos: Map<Int, LpfLiveroomtemplateV2.LiveInterconnectStreamInfo> = emptyMap()
        private set
    var roomInfoListener = WatchListenerApi.RoomInfoListener()
    var micInfoListener = WatchListenerApi.MicInfoListener()

    private var component: WatchComponent? = null
    private var sid = 0L
    /**
     * Null, 0, negative values and a repeat of the current sid are ignored. For example, the
     * values 5, 5, 7 load room 5 once and then room 7.
     */
    private val sidObserver = Observer<Long?> { value ->
        if (value != null && value > 0 && value != sid) {
            sid = value
            load(value)
        }
    }

    fun onCreate(component: WatchComponent) {
        this.component = component
        SlyBus.register(this)
        component.componentContext.commonViewModel.observeSidForever(sidObserver)
    }

    fun onDestroy() {
        SlyBus.unregister(this)
        component?.componentContext?.commonViewModel?.removeSidObserver(sidObserver)
        component = null
        liveRoomInfo = null
        micInfos = emptyMap()
    }

    private fun load(sid: Long) {
        // Without a component or a room-info API nothing is loaded, but sid already holds the new
        // value, so broadcasts for that room still apply.
        val roomInfo = component?.componentManager?.getOtherComponentApi(RoomInfoV2Api::class.java) ?: return
        roomInfo.getLiveRoomInfoRespV2(sid.toString(), object : IDataCallback<LpfLiveroomtemplateV2.LiveRoomInfoV2> {
            override fun onDataLoaded(result: LpfLiveroomtemplateV2.LiveRoomInfoV2) {
                // A reply for an older sid, or one that arrives after onDestroy, is dropped. For
                // example, if loads for 5 and then 7 are sent and 5 answers last, room 7's state
                // stays.
                if (sid == this@WatchViewModel.sid && component != null) update(result)
            }

            override fun onDataNotAvailable(errorCode: Int, errorDesc: String) {
                ALog.i(TAG, "room $sid info not loaded: $errorCode $errorDesc")
            }
        })
    }

    @MessageBinding
    fun onRoomBroadcast(event: ServiceBroadcastEvent) {
        // Only broadcasts from this server and function for the current room count; while no sid
        // is known (still 0), every broadcast is ignored.
        if (event.serverName != SERVER_NAME || event.funcName != FUNC_LIVE_ROOM_INFO || sid == 0L || event.sid != sid) return
        try {
            // If the body fails to parse, the error is logged and the current info is kept.
            update(LpfLiveroomtemplateV2.LiveRoomInfoV2.parseFrom(event.data))
        } catch (e: Exception) {
            ALog.i(TAG, "liveRoomInfoBroadcastV2 not read: $e")
        }
    }

    private fun update(info: LpfLiveroomtemplateV2.LiveRoomInfoV2) {
        liveRoomInfo = info
        // Mics are keyed by position, with 0 used when a stream has no position, and sorted in
        // ascending order. If two streams share a position, associateBy keeps the later one.
        micInfos = info.interconnectStreamInfos.associateBy { it.positionInfo?.position ?: 0 }.toSortedMap()
        info.channelInfo?.let { roomInfoListener.channelInfoChange?.invoke(it) }
        info.owUser?.let { roomInfoListener.owUserInfoChange?.invoke(it) }
        // The listeners run after the values are stored, so a listener that reads the API sees the
        // new data. The mic listener hears every update, even when nothing changed.
        micInfoListener.micInfosChange?.invoke(micInfos)
    }

    companion object {
        private const val SERVER_NAME = "lpfLiveRoomTemplateV2"
        private const val FUNC_LIVE_ROOM_INFO = "liveRoomInfoBroadcastV2"
    }
}
