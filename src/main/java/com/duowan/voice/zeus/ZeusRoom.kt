/*
 * Holds the process-wide state of the current room as a singleton: chat parameters, room info, mic
 * seat list, manager roles, and link, publish, mute and enabled status, mostly as LiveData that
 * room screens observe. Protocol results come in through the update methods, which log with the
 * current bizSession, store the value and derive the business type and live mode from it. Room
 * info also drives ZeusStreamManager on the main thread. updateChatParams starts a new session and
 * copies its parameters into plain fields, clear resets the whole state, and the find helpers
 * search micStreamInfos by seat or uid, or the activity's fragments by component type.
 */
package com.duowan.voice.zeus

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.duowan.voice.commoncomponent.music.MusicComponent
import com.duowan.voice.room.bottom.BottomBtnComponent
import com.duowan.voice.room.exitminimize.ExitMinimizeDataSource
import com.duowan.voice.room.exitminimize.GlobalRoomManager
import com.duowan.voice.room.exitminimize.view.MiniRoomFloatView
import com.duowan.voice.room.roomlink.RoomVolumeManager
import com.duowan.voice.room.roomlink.UserInfoWithLinkStatus
import com.duowan.voice.room.roomuserinfo.RoomUserInfoComponent
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.api.RoomFrom
import com.duowan.voice.zeus.manager.MicSeatConfig
import com.duowan.voice.zeus.manager.ZeusStreamManager
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.framework.util.showToastRes
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import log.LogUtil
import axis.ServiceHub
import auth.UserSession
import roomstate.RoomState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import tv.athena.live.api.chatroom.ChatRoomApi
import tv.athena.livesdk.repo.HeartBeatRepo
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

object ZeusRoom {
    //状态等
    val bizSession = AtomicReference<String>()
    var linkStatus = SafeLiveData(LinkStatus.PRE)
    var livePublishLiveData = SafeLiveData<Lpfm2ClientLivepublish.LivePublishInfo>()
    //房间信息
    var roomInfoLiveData = SafeLiveData<Lpfm2ClientLiveroom.LiveRoomInfo>()
    /**
     * The JvmName keeps this property's accessors from clashing on the JVM with the explicit
     * getMicStreamInfos and setMicStreamInfos below; the same holds for businessType and
     * getBusinessType.
     */
    @get:JvmName("micStreamInfosValue") @set:JvmName("micStreamInfosValue")
    var micStreamInfos: List<Lpfm2ClientLiveroom.InterconnectInfo> = ArrayList()

    @get:JvmName("businessTypeValue") @set:JvmName("businessTypeValue")
    var businessType: BusinessType = BusinessType.AUDIO_1V1;
    var bizTypeLiveData = SafeLiveData<Int>()
    var liveModeLiveData = SafeLiveData<Int>()
    var enabledLiveData = SafeLiveData(false)
    var muteLiveData = SafeLiveData(false)
    private val managerRoleIds = SafeLiveData<IntArray>()
    @get:JvmName("managerInfosLiveDataValue")
    val managerInfosLiveData = SafeLiveData<List<Lpfm2ClientChannel.ChannelRoleInfo>>()
    var interconnectLiveData = SafeLiveData<Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast>()
    var microInfoLiveData = SafeLiveData<GirgirLiveplay.QueryMicroInfoResp>()
    var chatParams: ChatParams? = null
    var targetUid = 0L
    var roomFrom: RoomFrom = RoomFrom.ROOM_LIST
    var shareFromUid = 0L

    var miniRoomView: MiniRoomFloatView? = null
    /**
     * Read through getActivity, which invokes it on each call, so callers get whatever activity
     * the lambda returns at that moment, or null if setActivityListener was never called.
     */
    var activityProvider: (() -> FragmentActivity)? = null
    var publishLiveData = SafeLiveData<Lpfm2ClientLivepublish.LivePublishStatus>()
    var linkUserListLiveData = SafeLiveData<List<UserInfoWithLinkStatus>>()
    val roomDataLiveData = SafeLiveData<GirgirLiveplay.RoomData>()

    var roomKey = ""
    var isInRoom = false

    /** Whether the room has a password, as its channel info last said. */
    private var roomLocked = false
    fun isRoomLocked() = roomLocked
    /**
     * Despite its Kotlin name this sets roomLocked, not isInRoom; the JvmName keeps it from
     * clashing with the JVM setter of the isInRoom property, which is also named setInRoom.
     */
    @JvmName("setRoomLockedState")
    fun setInRoom(locked: Boolean) {
        roomLocked = locked
    }

    var roomTitleLiveData = SafeLiveData<String>()
    var UidLiveData = SafeLiveData<Long>()


    var stateLiveData = SafeLiveData<RoomState>()
    /** The local network quality (the 1v1 call's name for stateLiveData). */
    val networkQualityLiveData get() = stateLiveData
    var durationLiveData = SafeLiveData<Long>()
    /**
     * These shared flows have no replay or buffer, so a value emitted while nothing collects is
     * not delivered to later collectors.
     */
    val mutableNotifyFlow = MutableSharedFlow<Boolean>()
    val notifyFlow: SharedFlow<Boolean> = mutableNotifyFlow
    val mutableStateFlow = MutableSharedFlow<Boolean>()
    val stateFlow: SharedFlow<Boolean> = mutableStateFlow
    /** A join refused with a reason to show (the reason's JSON text for the join error dialog). */
    val stateSharedFlow = MutableSharedFlow<String>()


    // The names the room's callers also use for the state above.
    val roomEnabledLiveData get() = enabledLiveData
    val muteStateLiveData get() = muteLiveData
    val linkStatusLiveData @JvmName("linkStatusLiveDataValue") get() = linkStatus
    val userLinkLiveData get() = linkUserListLiveData
    val businessTypeLiveData get() = bizTypeLiveData
    val roomInfo @JvmName("roomInfoValue") get() = getRoomInfo()
    val liveRoomInfo get() = getRoomInfo()
    val activity @JvmName("activityValue") get() = getActivity()
    fun getBusinessType(): BusinessType = businessType
    fun getMicStreamInfos(): List<Lpfm2ClientLiveroom.InterconnectInfo> = micStreamInfos
    fun setMicStreamInfos(infos: List<Lpfm2ClientLiveroom.InterconnectInfo>) {
        micStreamInfos = infos
    }

    /**
     * Dismisses the global float window, empties and drops the mini room view, and clears the
     * minimized flag; it also resets the flag when no mini view exists.
     */
    fun dismissFloatView() {
        FloatWindowManager.instance.dismiss()
        miniRoomView?.removeAllViews()
        miniRoomView = null
        ExitMinimizeDataSource.setMinimized(false)
    }


    /**
     * The session id is replaced before logging, so the log shows the new session. A null argument
     * resets every copied field to its default: AUDIO_1V1, uid 0, ROOM_LIST, share uid 0 and sid
     * 0.
     */
    fun updateChatParams(chatParams: ChatParams?) {
        bizSession.getAndSet(UUID.randomUUID().toString())
        ZeusRoom.chatParams = chatParams
        LogUtil.info(
            "ZeusRoom",
            "updateChatParams bizSession:${bizSession.get()} sid:${ZeusRoom.chatParams?.sid}"
        )
        businessType = chatParams?.businessType ?: BusinessType.AUDIO_1V1
        targetUid = chatParams?.targetUid ?: 0L
        roomFrom = chatParams?.roomFrom ?: RoomFrom.ROOM_LIST
        shareFromUid = chatParams?.shareFromUid ?: 0L
        ZeusSession.sid = chatParams?.sid ?: 0L
    }

    /**
     * Several LiveData fields are replaced with new objects rather than emptied, so code observing
     * the old objects sees no later values and must read the fields again; the val fields keep
     * their object and only have their value set to null. The ChatRoomApi service is cleared only
     * when ServiceHub returns one.
     */
    fun clear() {
        LogUtil.info("ZeusRoom", "clear:${bizSession.get()}")
        livePublishLiveData = SafeLiveData()
        roomInfoLiveData = SafeLiveData()
        updateRoomInfo(null)
        micStreamInfos = ArrayList()
        managerInfosLiveData.value = null
        managerRoleIds.value = null
        linkStatus = SafeLiveData(LinkStatus.PRE)
        ZeusSession.sid = 0L
        bizTypeLiveData = SafeLiveData()
        enabledLiveData = SafeLiveData(false)
        muteLiveData = SafeLiveData(false)
        updateChatParams(null)
        updateMicroInfo(null)
        ServiceHub.getService(ChatRoomApi::class.java)?.onClear()
        dismissFloatView()
        GlobalRoomManager.release()
        roomDataLiveData.value = null
        isInRoom = false
        publishLiveData = SafeLiveData()
        roomKey = ""
        RoomVolumeManager.release()
    }

    /**
     * With a non-null info, streams are updated at once when already on the main looper, otherwise
     * on a coroutine launched on the main dispatcher, so off the main thread the update can run
     * after this method returns. Biz type and live mode fall back to 0 when baseInfo is missing. A
     * null info replaces roomInfoLiveData with a new object and empties the mic list without
     * calling ZeusStreamManager.
     */
    fun updateRoomInfo(liveRoomInfo: Lpfm2ClientLiveroom.LiveRoomInfo?, notifyUid: Long = 0L) {
        LogUtil.debug("ZeusRoom", "updateRoomInfo:${bizSession.get()} $liveRoomInfo")
        if (liveRoomInfo != null) {
            roomInfoLiveData.value = liveRoomInfo
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ZeusStreamManager.updateStreams(liveRoomInfo, notifyUid)
            } else {
                MainScope().launch(Dispatchers.Main) {
                    ZeusStreamManager.updateStreams(liveRoomInfo, notifyUid)
                }
            }
            updateLiveBzType(liveRoomInfo.baseInfo?.liveBzType ?: 0)
            updateLiveMode(liveRoomInfo.baseInfo?.liveMode ?: 0)
        } else {
            roomInfoLiveData = com.dorvarex.girgir.framework.viewmodel.SafeLiveData()
            micStreamInfos = ArrayList()
        }
    }

    /**
     * A null info is ignored; otherwise it is posted and also sets the biz type and live mode.
     */
    fun updateLivePublish(livePublish: Lpfm2ClientLivepublish.LivePublishInfo?) {
        if (livePublish == null) {
            return
        }
        LogUtil.info(
            "ZeusRoom",
            "updateLiveMode: ${bizSession.get()}, $livePublish"
        )
        livePublishLiveData.postValue(livePublish!!)
        updateLiveBzType(livePublish.liveBzType)
        updateLiveMode(livePublish.liveMode)
    }

    /**
     * Only the entry whose sid matches the current session sid, compared as text, and whose uid is
     * the local user sets roles; a later matching entry overwrites an earlier one, and with no
     * match an empty array is posted. The toast appears only when the new roles contain 150 and
     * the previous ones contain none of 150, 200 or 255: previous [] and new [150] shows it,
     * previous [200] and new [150] does not.
     */
    fun updateManagers(infos: List<Lpfm2ClientChannel.ChannelRoleInfo>) {
        LogUtil.info("ZeusRoom", "${bizSession.get()} updateManagers:${infos.size}")
        var roles = IntArray(0)
        infos.forEach {
            if (it.sid == ZeusSession.sid.toString() && it.user.uid == UserSession.getUid()) {
                val oldRoles = managerRoleIds.value ?: IntArray(0)
                if (oldRoles.contains(150) || oldRoles.contains(200) || oldRoles.contains(255)) {
                    // already held one of these roles, no toast
                } else {
                    if (it.roleId.contains(150)) {
                        showToastRes(R.string.room_manager_as_manager)
                    }
                }

                roles = it.roleId
            }
        }
        managerRoleIds.postValue(roles)
        managerInfosLiveData.postValue(infos)
    }

    fun updateMicroInfo(microInfoResp: GirgirLiveplay.QueryMicroInfoResp?) {
        microInfoLiveData.postValue(microInfoResp)
    }

    /**
     * Posts and updates the heartbeat's biz type only when the value differs from the current one:
     * current 2 and incoming 2 changes nothing.
     */
    fun updateLiveBzType(bizType: Int) {
        LogUtil.info("ZeusRoom", "updateLiveBzType $bizType ${bizSession.get()}")
        if (bizTypeLiveData.value != bizType) {
            bizTypeLiveData.postValue(bizType)
            HeartBeatRepo.liveBzType = bizType
        }
    }

    fun updateLiveMode(liveMode: Int) {
        LogUtil.info("ZeusRoom", "updateLiveMode $liveMode ${bizSession.get()}")
        if (liveModeLiveData.value != liveMode) {
            liveModeLiveData.postValue(liveMode)
        }
    }

    /**
     * The first entry with the given uid decides; it counts as on the mic only when its micStatus
     * is 1, and an absent uid gives false.
     */
    fun isUserOnMic(uid: Long): Boolean {
        micStreamInfos.forEach {
            if (it.user?.uid == uid) {
                return it.micStatus == 1
            }
        }
        return false
    }

    fun isLiving(): Boolean {
        return linkStatus.value == LinkStatus.LIVING
    }

    fun getActivity(): FragmentActivity? {
        return activityProvider?.invoke()
    }

    fun setActivityListener(activityListener: () -> FragmentActivity) {
        activityProvider = activityListener
    }

    /**
     * Keeps chatParams in step through a copy; if chatParams is null it stays null while
     * businessType still changes. Unlike updateChatParams, this keeps the current bizSession.
     */
    fun updateBusinessType(type: BusinessType) {
        LogUtil.info("ZeusRoom", "updateBusinessType $type ${bizSession.get()}")
        chatParams = chatParams?.copy(businessType = type)
        businessType = type
    }

    /**
     * Returns the first entry whose seat position equals pos, or null; isAnchor looks up position
     * 1 here.
     */
    fun findMicStreamInfo(pos: Int): Lpfm2ClientLiveroom.InterconnectInfo? {
        micStreamInfos.forEach {
            if (it.seat.position == pos) {
                return it
            }
        }
        return null
    }

    fun findOwnMicStreamInfo(): Lpfm2ClientLiveroom.InterconnectInfo? {
        micStreamInfos.forEach {
            if (it.user?.uid == UserSession.getUid()) {
                return it
            }
        }
        return null
    }

    /**
     * emptySeats holds the entries whose micStatus is 1, and the result is true while their count
     * is below the maximum for the current business type: 3 such entries with a maximum of 8 gives
     * true.
     */
    fun hasEmptySeat(): Boolean {
        val emptySeats = micStreamInfos.filter { it.micStatus == 1 }.toList()
        val max = MicSeatConfig.getMaxCount(businessType)
        LogUtil.info("ZeusRoom", "hasEmptySeat onMicStreamInfos count $emptySeats max count $max.")
        return emptySeats.size < max
    }

    fun resetRoomVolume() {
        RoomVolumeManager.startVolumeSync()
    }

    fun getRoomInfo(): Lpfm2ClientLiveroom.LiveRoomInfo? {
        return roomInfoLiveData.value
    }

    fun getMicStreamInfoList(): List<Lpfm2ClientLiveroom.InterconnectInfo> {
        return micStreamInfos
    }

    /**
     * Same as getManagerRoles: an empty array when no roles have been stored or after clear.
     */
    fun getManagerRoleIds(): IntArray = getManagerRoles()

    fun getManagerInfosLiveData(): LiveData<List<Lpfm2ClientChannel.ChannelRoleInfo>> = managerInfosLiveData

    /** Whether uid sits on the anchor's seat (seat 1). */
    fun isAnchor(uid: Long): Boolean = uid != 0L && findMicStreamInfo(1)?.user?.uid == uid

    fun getManagerRoles(): IntArray {
        return managerRoleIds.value ?: IntArray(0)
    }

    fun getManagerRoleIdsLiveData(): LiveData<IntArray> {
        return managerRoleIds
    }

    fun getManagerInfos(): LiveData<List<Lpfm2ClientChannel.ChannelRoleInfo>> {
        return managerInfosLiveData
    }

    fun getMicroInfo(): LiveData<GirgirLiveplay.QueryMicroInfoResp> {
        return microInfoLiveData
    }

    fun getLinkStatusLiveData(): SafeLiveData<LinkStatus> {
        return linkStatus
    }

    fun getEnabledState(): SafeLiveData<Boolean> {
        return enabledLiveData
    }

    fun getMuteState(): SafeLiveData<Boolean> {
        return muteLiveData
    }

    fun getLinkUserList(): SafeLiveData<List<UserInfoWithLinkStatus>>? {
        return linkUserListLiveData
    }


    /**
     * Scans only the activity's top-level fragments, not child fragments, and returns the first
     * BottomBtnComponent; null when there is no activity. The two helpers below work the same way
     * for their own component types.
     */
    fun findBottomBtnComponent(): BottomBtnComponent? {
        val activity = getActivity() ?: return null
        activity.supportFragmentManager?.fragments?.forEach {
            if (it is BottomBtnComponent) {
                return it
            }
        }
        return null
    }


    fun findMusicComponent(): MusicComponent? {
        val activity = getActivity() ?: return null
        activity.supportFragmentManager?.fragments?.forEach {
            if (it is MusicComponent) {
                return it
            }
        }
        return null
    }

    fun findRoomUserInfoComponent(): RoomUserInfoComponent? {
        val activity = getActivity() ?: return null
        activity.supportFragmentManager?.fragments?.forEach {
            if (it is RoomUserInfoComponent) {
                return it
            }
        }
        return null
    }

}
