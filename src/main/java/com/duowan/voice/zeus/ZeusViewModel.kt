/*
 * Gives the room screen its state as LiveData derived from ZeusRoom's room info and from
 * GlobalRoomManager's channel list and title, plus a shared flow that carries requests to show a
 * user dialog. Each room-info update is mapped into the owner, channel info, flag and live status,
 * and the owner and live status skip repeated equal values. The view model subscribes to Sly when
 * it is created, and unsubscribes and releases OpJoinRoom when it is cleared.
 */
package com.duowan.voice.zeus

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.duowan.voice.room.exitminimize.GlobalRoomManager
import com.duowan.voice.room.operate.OpJoinRoom
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientUser
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import tv.athena.core.sly.Sly

class ZeusViewModel:ViewModel(){
    val userInfo: LiveData<Lpfm2ClientUser.UserInfo> = Transformations.distinctUntilChanged(Transformations.map(roomInfoLiveData()) { info->info.owUser })
    val channelInfo: LiveData<Lpfm2ClientLiveroom.ChannelInfo> = Transformations.map(roomInfoLiveData()) { it.channelInfo }
    /**
     * This emits false on every room-info update, whatever the info holds.
     */
    val flagState: LiveData<Boolean> = Transformations.map(roomInfoLiveData()) { false }
    /**
     * A null info or channelLiveInfo yields 0 instead of null.
     */
    val liveStatus: LiveData<Int> = Transformations.distinctUntilChanged(Transformations.map(roomInfoLiveData()) { info -> info?.channelLiveInfo?.liveStatus ?: 0 })
    val channelList:SafeLiveData<List<Lpfm2ClientChannel.ChannelUserInfo>> = GlobalRoomManager.channelListLiveData()
    val roomTitle:SafeLiveData<String> = GlobalRoomManager.roomTitleLiveData()

    // The names the room's components also use for the state above.
    val mRoomTitle get() = roomTitle
    /**
     * This getter has no backing field, so it reads showUserDialogFlow on each call, after
     * construction has set it.
     */
    val mShowUserDialogFlow get() = showUserDialogFlow

    init {
        Sly.subscribe(this)
    }

    private val mutableUserDialogFlow: MutableSharedFlow<Pair<Long, Int>> by lazy { MutableSharedFlow<Pair<Long, Int>>() }
    val showUserDialogFlow: SharedFlow<Pair<Long, Int>> = mutableUserDialogFlow

    override fun onCleared() {
        super.onCleared()
        Sly.unSubscribe(this)
        // This release pairs with the view model's end of life, so it runs once when the
        // ViewModelStore clears it.
        OpJoinRoom.instance.release()
    }

    fun releaseRoom(){
        GlobalRoomManager.releaseRoom()
    }

    /**
     * Each call returns the same ZeusRoom source, so every map above is a separate derived
     * LiveData over one room info.
     */
    private fun roomInfoLiveData(): LiveData<Lpfm2ClientLiveroom.LiveRoomInfo> {
        return ZeusRoom.roomInfoLiveData
    }

    fun showUserDialog(targetUid: Long,hiidoType:Int = 0) {
        // The emit suspends, so it needs a coroutine. With no replay and no buffer, a request made
        // while nothing collects is dropped.
        viewModelScope.launch {
            val flow = this@ZeusViewModel.mutableUserDialogFlow
            flow.emit(Pair(targetUid,hiidoType))
        }
    }
}
