/*
 * Keeps the state of one live room screen (sid, live mode, role, lock, minimized and living flags)
 * and answers room queries through APIs registered on the base view model's manager. onCreate
 * registers the room's component implementations and installs this instance in LiveExitHelper.
 * release undoes both, but only detaches from LiveExitHelper if it is still the installed
 * instance. Role checks all read the self channel role from the ILiveMidPlatform admin API, which
 * falls back to 0. Minimizing tears down the media views for most channel types, marks the room
 * minimized and broadcasts a MinimizeRoomEvent over SlyBus.
 */
package com.dorvarex.girgir

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.athena.live.publicscreen.IPublicScreenUIService
import com.dorvarex.girgir.activitybanner.ActivityBannerImpl
import com.duowan.voice.room.roomuserinfo.entities.ChatRoomCommonConfig
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.blinddate.MinimizeRoomEvent
import com.dorvarex.girgir.commonbroadcast.CommonBroadcastImpl
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenui.RevenueImpl
import com.dorvarex.girgir.thunderlistener.ThunderListenerImpl
import com.dorvarex.girgir.usercard.UserCardImpl
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.link.LinkImpl
import com.dorvarex.girgir.video.preview.PreviewImpl
import com.dorvarex.girgir.roomnotice.RoomNoticeImpl
import kotlinx.coroutines.launch
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.live.api.callback.KickOutUserCallback

class BlinddateViewModel : BaseViewModel() {
    companion object

    /**
     * A tag and optional Bundle arguments, delivered to observers through fragmentBundleLiveData.
     */
    @DontProguardClass
    data class FragmentBundle(
        val tag: String,
        val args: Bundle? = null
    )

    private var sid: Long = 0
    /**
     * Starts true; haveSessionWithUser turns it false when a session with the user already exists
     * or the chat service is absent.
     */
    var loadingLiveData: MutableLiveData<Boolean> = MutableLiveData(true)
        private set

    fun setSid(sid: Long) {
        this.sid = sid
    }

    /**
     * Lazily fills sid from the common view model while it is still 0. A 0 result is not cached,
     * so every later call retries until a nonzero sid arrives.
     */
    override fun getId(): Long {
        if (sid == 0L) {
            sid = getApi(ILiveMidPlatform::class.java)?.getComponentManager()?.commonViewModel
                ?.getSid() ?: 0L
        }
        return sid
    }

    /**
     * Written directly by setLiveMode and switchLiveMode, and by SwitchLiveModeCallback only after
     * a successful server reply.
     */
    private var liveMode: Int = 0

    fun setLiveMode(liveMode: Int) {
        this.liveMode = liveMode
    }

    fun getLiveMode(): Int = liveMode

    /**
     * 当前聊天室角色
     */
    private var roleType: RoleType? = null

    private var sessionActive: Boolean = false

    fun setSessionActive(valid: Boolean) {
        sessionActive = valid
    }

    private var extraData: ByteArray? = null
    fun setExtraData(extraData: ByteArray?) {
        this.extraData = extraData
    }

    private var roomTag: String = ""
    fun setRoomTag(roomTag: String) {
        this.roomTag = roomTag
    }


    /**
     * 内部消息
     */
    var fragmentBundleLiveData: MutableLiveData<FragmentBundle> = MutableLiveData()
        private set

    fun setRoleType(roleType: RoleType?) {
        this.roleType = roleType
    }

    fun getRoleType(): RoleType? = roleType

    /**
     * Read only by isStateChanged, which reports no change while this is false.
     */
    private var inLiving: Boolean = false
    fun setInLiving(isLiving: Boolean) {
        this.inLiving = isLiving
    }

    /**
     * True for channel roles 1 and 3; each check calls getChannelRole again, which logs again.
     */
    fun isPublisher(): Boolean {
        return getChannelRole() == 1 ||
                getChannelRole() == 3
    }

    private var minimized = false

    /** Whether the user's camera preview runs in the room. */
    var isPreviewing = false

    /** The room's lock as last told; null before the first. */
    private var locked: Boolean? = null

    /** Whether [locked] differs from the room's lock as last told (never for the first). */
    fun isLockStatusChanged(locked: Boolean): Boolean = this.locked != null && this.locked != locked

    /**
     * Call after isLockStatusChanged, because that comparison needs the previous value still in
     * place.
     */
    fun updateLockStatus(locked: Boolean) {
        this.locked = locked
    }

    /** Leaves the room (its channel and components). */
    fun finishRoom() {
        // Does nothing when no IBlinddate service is registered.
        Axis.getService(IBlinddate::class.java)?.leaveCurrentRoom()
    }
    fun setMinimized(minimize: Boolean) {
        minimized = minimize
    }

    /** Whether the room was minimized: its page goes, the room stays entered. */
    fun isMinimized() = minimized

    @DebugLog
    override fun onCreate(owner: LifecycleOwner) {
        // If manager is null, nothing is registered. Because the calls are chained with ?.,
        // registration stops at the first addApi that returns null, so the later components are
        // skipped.
        manager?.let {
            it.addApi(LiveInfoImpl(owner, this, LiveSourceType.LIVING_ROOM))
                ?.addApi(RevenueImpl(owner, this, LiveSourceType.LIVING_ROOM))
                ?.addApi(UserCardImpl(owner, this))
                ?.addApi(PreviewImpl(owner, this))
                ?.addApi(ThunderListenerImpl(owner, this))
                ?.addApi(ActivityBannerImpl(owner, this))
                ?.addApi(CommonBroadcastImpl(owner, this))
                ?.addApi(RoomNoticeImpl(owner, this))
                ?.addApi(LinkImpl(owner, this))
        }
        // Set after registration, so code that reaches the room through LiveExitHelper finds the
        // components in place.
        LiveExitHelper.instance.roomViewModel = this
        Axis.getService(IUserService::class.java)?.run {
            // Requests the signed-in user's own info with no callback.
            getUserInfo(AuthManager.getUid(), null)
        }
    }

    fun observeFragment(owner: LifecycleOwner, observer: Observer<FragmentBundle>) {
        fragmentBundleLiveData.observe(owner, observer)
    }

    /**
     * Uses setValue, so it must be called on the main thread, and observers get it synchronously.
     */
    fun postFragment(tag: FragmentBundle) {
        fragmentBundleLiveData.value = tag
    }

    fun isHost() = getChannelRole() == 1

    /**
     * Returns 0 when the platform API, admin API or role value is missing; every call logs the
     * value it read.
     */
    fun getChannelRole(): Int {
        val channelRole = getApi(ILiveMidPlatform::class.java)
            ?.getAdminApi()?.getSelfChannelRole()?.value

            Logger.i("getChannelRole", "channelRole:"+channelRole)

        return channelRole ?: 0
    }

    /**
     * Channel type 0 counts mic slot 1's user or role 1; type 2 counts slot 1's user or role 2;
     * any other type gives false. Example: type 2, role 1, not on slot 1 gives false.
     */
    fun isLinkedMic(): Boolean {
        val watchApi = getApi(ILiveMidPlatform::class.java)?.getWatchApi()
        if (watchApi?.getLiveRoomInfo()?.channelInfo?.channelType == 0) {
            return watchApi.getMicInfo(1)?.user?.uid == AuthManager.getUid() ||
                    getChannelRole() == 1
        }

        return watchApi?.getLiveRoomInfo()?.channelInfo?.channelType == 2 &&
                (watchApi.getMicInfo(1)?.user?.uid == AuthManager.getUid() ||
                        getChannelRole() == 2)
    }

    /**
     * Roles 1 to 3 are interactive; the fallback role 0 is not.
     */
    fun isInteractive(): Boolean {
        return getChannelRole() == 1 ||
                getChannelRole() == 2 ||
                getChannelRole() == 3
    }

    /**
     * Example: inLiving true, stored minimized false, argument true gives true; with inLiving
     * false it is always false.
     */
    fun isStateChanged(minimized: Boolean): Boolean {
        return inLiving && minimized != this.minimized
    }

    /**
     * Returns 3 when there are no mic infos or when no entry matches the uid.
     */
    fun getMediaTypeByUid(uid: String): Int {
        // When several entries share the uid, the first in the map's iteration order supplies the
        // media type.
        val micInfos = getApi(ILiveMidPlatform::class.java)?.getWatchApi()?.getMicInfos()
        return if (micInfos != null) {
            val filterResult = micInfos.filter {
                it.value.mediaStreamUid == uid
            }
            if (filterResult.isNotEmpty()) {
                filterResult.values.first().mediaType
            } else {
                3
            }
        } else {
            3
        }
    }

    fun getCoverUrl(): String? {
        // Falls back to "" rather than null when any link in the chain is missing; getChannelTitle
        // does the same.
        return getApi(ILiveMidPlatform::class.java)?.getWatchApi()?.getLiveRoomInfo()?.channelInfo?.uploadCoverUrl ?: ""
    }

    fun getChannelTitle(): String? {
        return getApi(ILiveMidPlatform::class.java)?.getWatchApi()?.getLiveRoomInfo()?.channelInfo?.title ?: ""
    }

    fun release() {
        // Marks the platform uninitialised and clears the manager first. Then it detaches from
        // LiveExitHelper only by identity, so a newer room's view model installed since is left
        // alone.
        getApi(ILiveMidPlatform::class.java)?.setLivePlatformInited(false)
        manager?.clear()
        if (LiveExitHelper.instance.roomViewModel === this) {
            LiveExitHelper.instance.roomViewModel = null
            LiveExitHelper.instance.clearModules()
        }
    }

    /**
     * liveMode is stored for any target, but only target 1 adjusts the user's media type. Types 0
     * and 2 count as video, 0 and 1 as audio, and the fallback 3 as neither. Own type 2 changes to
     * 3, type 0 changes to 1, and types 1 or 3 change nothing.
     */
    fun switchLiveMode(targetMode: Int) {
        liveMode = targetMode
        if (targetMode == 1) {
            val isVideo = arrayOf(0, 2).contains(getMediaTypeByUid(AuthManager.getUid().toString()))
            val isAudio = arrayOf(0, 1).contains(getMediaTypeByUid(AuthManager.getUid().toString()))
            if (isVideo && !isAudio) {
                Logger.i("BlinddateViewModel", "live mode change to 3")
                LiveExitHelper.instance.getApi(ILink::class.java)
                    ?.changeLiveMediaType(AuthManager.getUid(), 3)
            } else if (isVideo && isAudio) {
                Logger.i("BlinddateViewModel", "live mode change to 1")
                LiveExitHelper.instance.getApi(ILink::class.java)
                    ?.changeLiveMediaType(AuthManager.getUid(), 1)
            }
        }
    }

    override fun <T : IBaseApi> getApi(apiCls: Class<T>): T? {
        return super.getApi(apiCls)
    }

    fun <T : IBaseApi> getComponent(apiCls: Class<T>): T? = getApi(apiCls)

    /**
     * 请求房管列表
     */
    fun refreshAdminList() {
        // getId() may trigger the lazy sid lookup here.
        getApi(ILiveMidPlatform::class.java)?.getAdminApi()?.getAdminList(getId())
    }

    /**
     * 检查是否和某个 uid 有会话
     */
    fun haveSessionWithUser(targetUserId: Long) {
        Logger.i("BlinddateViewModel", "haveSessionWithUser $targetUserId")
        // viewModelScope dispatches on the main thread, so setting loadingLiveData's value inside
        // the coroutine is allowed.
        viewModelScope.launch {
            val loadStateLiveData = loadingLiveData
            val chatService = Axis.getService(IIMChatService::class.java)
            if (chatService != null) {
                loadStateLiveData.value = !chatService.haveSessionWithUid(targetUserId)
            } else {
                loadStateLiveData.value = false
            }
        }
    }

    fun getKickTimeIntervals(): IntArray {
        val kickUserTimeIntervals =
            AppConfigV2.getConfig(AppConfigKey.CHAT_ROOM_COMMON_CONFIG, ChatRoomCommonConfig::class.java)?.kickUserTimeIntervals
        // Empty when the config or its kickUserTimeIntervals field is missing.
        return kickUserTimeIntervals ?: IntArray(0)
    }

    fun kickUser(kickedUid: Long, time: Int, reason: String, callback: KickOutUserCallback?) {
        Logger.i("TAG_LIVING", "kick $kickedUid for reason $reason about $time s.")
        // Uses LiveExitHelper's admin API, not this view model's; if it is null, the kick is
        // skipped and callback is never invoked.
        val adminApi = LiveExitHelper.instance.getAdminApi()
        adminApi?.kickOutUser(kickedUid, time, reason, callback)
    }

    /**
     * 最小化直播间
     */
    fun minimizeLivingRoom() {
        Logger.i("BlinddateViewModel", "minimizeLivingRoom")
        val channelInfo =
            getApi(ILiveMidPlatform::class.java)?.getWatchApi()?.getLiveRoomInfo()?.channelInfo
        // Channel type 3 only moves public screen messages to roaming; the media teardown, live
        // status and mode switch are skipped.
        if (channelInfo?.channelType == 3) {
            Axis.getService(IPublicScreenUIService::class.java)?.setMessageFromSourceToRoaming()
        } else {
            // 如果是推流状态要先停止预览
            val isPublishing = getApi(ILiveMidPlatform::class.java)?.getWatchApi()
                ?.getLiveStatusByUid(AuthManager.getUid()) ?: false
            if (isPublishing) {
                viewModelScope.launch {
                    getApi(ILiveMidPlatform::class.java)?.getBroadcastApi()?.stopPreview()
                }
            }

            switchLiveMode(1)
            getApi(ILiveMidPlatform::class.java)?.getBroadcastApi()?.destroyBroadcastView()
            getApi(ILiveMidPlatform::class.java)?.getVideoAreaComponentApi()?.destroyView()
            LiveExitHelper.instance.setLiveStatus(1)
        }

        // Set in both branches before the event is sent, so listeners reading isMinimized see
        // true; cover and title fall back to "".
        setMinimized(true)
        // 发送直播间最小化事件
        SlyBus.sendMessage(
            MinimizeRoomEvent(
                getCoverUrl(),
                getChannelTitle(),
            )
        )
    }
}
