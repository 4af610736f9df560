/*
 * Provides the room header's daily rank total score as LiveData and reads and writes the room
 * notice for one room. The room id is read once at construction, and all requests and broadcast
 * filtering use it. The score has two sources: a one-off fetch through DayRankRepository, and
 * pushed broadcasts delivered through SlyBus, which is registered in init and unregistered in
 * onCleared. Notice reads give the cached response first and then refresh it from the channel API.
 */
package com.dorvarex.girgir.components.roomheadercomponent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.girgir.proto.nano.FindYouMission.RoomDayRankAllScoreBroadcast
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.components.roomheadercomponent.roomnotice.IRoomNotice
import com.yy.liveplatform.proto.nano.LpfChannel.GetNoticeResp
import com.yy.liveplatform.proto.nano.LpfChannel.SetNoticeResp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthManager
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.KLog
import tv.athena.live.api.IDataCallback
import tv.athena.service.api.event.ServiceBroadcastEvent

/**
 * 房间header的viewModel
 *
 */
class RoomHeaderViewModel : ViewModel(), IRoomNotice {

    private val dayRankAllScore = MutableLiveData<Long>()

    /**
     * Set once in init and never updated, so broadcasts for any other room are ignored.
     */
    private var sid: Long

    private var cachedNotice: GetNoticeResp? = null

    init {
        SlyBus.register(this)
        sid = LiveExitHelper.instance.sid
    }

    /**
     * 拉取房间当日榜单总分
     */
    fun getDayRankAllScore(): MutableLiveData<Long> {
        // Each call starts a new fetch and returns the same LiveData at once; the value arrives
        // later. A null result leaves the previous value in place.
        viewModelScope.launch {
            val roomScore = DayRankRepository.getRoomRankScore(sid)
            roomScore?.let {
                withContext(Dispatchers.Main) {
                    dayRankAllScore.value = roomScore.dayRankAllScore
                }
            }
        }
        return dayRankAllScore
    }

    override fun onCleared() {
        super.onCleared()
        cachedNotice = null
        SlyBus.unregister(this)
    }

    override fun setNotice(content: String, callback: IDataCallback<SetNoticeResp>) {
        LiveExitHelper.instance.getChannelApi()?.setRoomNotice(AuthManager.uid, sid, content, callback)
    }

    override fun getNotice(callback: IDataCallback<GetNoticeResp>?) {
        KLog.i(TAG, "getNotice, curSid = $sid")
        // When a cached notice exists, the callback can fire twice: once with the cache, then with
        // the fresh result.
        cachedNotice?.let { callback?.onDataLoaded(it) }
        // If getChannelApi() returns null, only the cached notice, if any, is delivered.
        LiveExitHelper.instance.getChannelApi()?.getRoomNotice(AuthManager.uid, sid, object : IDataCallback<GetNoticeResp> {
            override fun onDataLoaded(result: GetNoticeResp) {
                // Only successful responses replace the cache, so a failed request keeps the
                // previous notice.
                cachedNotice = result
                callback?.onDataLoaded(result)
            }

            override fun onDataNotAvailable(errCode: Int, desc: String) {
                callback?.onDataNotAvailable(errCode, desc)
            }
        })
    }

    /**
     * findYouMission/roomDayRankAllScoreBroadcast
     */
    @MessageBinding
    fun roomDayRankAllScoreBroadcast(msg: ServiceBroadcastEvent) {
        // Only this module and event, for the current room, carry a score; other broadcasts are
        // ignored.
        if (msg.module == "findYouMission" && msg.eventName == "roomDayRankAllScoreBroadcast"
                && sid == msg.sid) {
            RoomDayRankAllScoreBroadcast.parseFrom(msg.payload)?.let {
                KLog.i(TAG, "roomDayRankAllScoreBroadcast $it")
                dayRankAllScore.value = it.dayRankAllScore
            }
        }
    }

    companion object {
        const val TAG = "RoomNoticeImpl"
    }
}
