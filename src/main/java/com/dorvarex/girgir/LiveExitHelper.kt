package com.dorvarex.girgir

import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.listener.KickOutListener
import com.dorvarex.girgir.listener.StreamChangeListener
import com.dorvarex.girgir.permission.IPermission
import com.dorvarex.girgir.permission.PermissionImpl
import com.dorvarex.girgir.publicscreen.IPublicScreen
import com.dorvarex.girgir.publicscreen.PubScreenImpl
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.channel.ChannelApi
import tv.athena.live.api.callback.IKickOutCallback
import tv.athena.live.api.wath.LiveStatus
import tv.athena.live.api.wath.MicInfoV2
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.auth.api.AuthManager

/**
 * The live room the user is in, as the room's parts reach it from anywhere: its components
 * (set by the helper that builds them), its sid, the user's state in it, and leaving it.
 */
class LiveExitHelper private constructor() {

    companion object {
        private val helper by lazy { LiveExitHelper() }

        val instance: LiveExitHelper
            @JvmName("instanceValue") get() = helper

        fun instance(): LiveExitHelper = helper

        fun getInstance(): LiveExitHelper = helper

        /** The room's components by their API. */
        fun getComponentApis(): LiveExitHelper = helper

        /** The room's services by their type. */
        fun getAxis(): LiveExitHelper = helper

        /** The room's media (mute and the broadcast component). */
        fun liveRoom(): LiveExitHelper = helper

        /** The room's channel (its id and channel component). */
        val liveInfo: LiveExitHelper
            get() = helper
    }

    /** The live room whose components were built last; null when the user is in none. */
    var liveRoomComponentManager: LiveRoomComponentManager? = null
        set(value) {
            field = value
            if (value != null) feedRoomListeners()
        }

    /** The room's state as its screen sets it (2: living). */
    var roomState = 0
    var isLiving = false
    private var liveStatus = 0
    private var muted = false
    private val kickOutListeners = CopyOnWriteArrayList<KickOutListener>()
    private val streamListeners = CopyOnWriteArrayList<StreamChangeListener>()

    val sid: Long
        get() = liveRoomComponentManager?.commonViewModel?.getSid() ?: 0L
    val roomSid: Long
        get() = sid
    val channelId: Long
        get() = sid
    /** Whether the user is in the room: its living page has entered it (room state 2), not only built its components. */
    val isSelfInRoom: Boolean
        get() = sid != 0L && roomState == 2
    val channelApi: ChannelApi?
        @JvmName("channelApiValue") get() = getChannelApi()

    fun getCurrentSid(): Long = sid

    /** The blind-date room's view model while its screen is up: its features (link, user card, …) by their type. */
    var roomViewModel: BaseViewModel? = null

    /** A component API of the room, or null when the room has none of that type. */
    fun <T> getApi(apiClass: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        if (IBaseApi::class.java.isAssignableFrom(apiClass)) return roomViewModel?.getApi(apiClass as Class<IBaseApi>) as T?
        val manager = liveRoomComponentManager ?: return null
        if (!IComponentApi::class.java.isAssignableFrom(apiClass)) return apiClass.cast(module(apiClass))
        @Suppress("UNCHECKED_CAST")
        return manager.getOtherComponentApi(apiClass as Class<IComponentApi>) as T?
    }

    /**
     * The room's modules that are no components, by their type: the user card's operations on a user, the public
     * screen. Each is made when first asked for and destroyed when the room is left, so none outlives its room.
     */
    private val modules = HashMap<Class<*>, ModuleBase>()

    private fun module(apiClass: Class<*>): ModuleBase? = modules[apiClass] ?: when (apiClass) {
        IPermission::class.java -> PermissionImpl()
        IPublicScreen::class.java -> PubScreenImpl()
        else -> null
    }?.also { it.onCreate(); modules[apiClass] = it }

    /** Destroys the room's modules: the room was left. */
    fun clearModules() {
        modules.values.forEach { it.onDestroy() }
        modules.clear()
    }

    fun <T> getService(apiClass: Class<T>): T? = apiClass.cast(module(apiClass)) ?: getApi(apiClass)

    fun <T> getServiceInstance(apiClass: Class<T>): T? = getApi(apiClass)

    fun <T> getComponent(apiClass: Class<T>): T? = getApi(apiClass)

    fun getAdminApi(): AdminApi? = getApi(AdminApi::class.java)

    fun getChannelApi(): ChannelApi? = getApi(ChannelApi::class.java)

    fun getWatchComponentApi(): WatchComponentApi? = getApi(WatchComponentApi::class.java)

    fun broadcastApi(): IBroadcastComponentApi? = getApi(IBroadcastComponentApi::class.java)

    fun getLiveRoomInfo() = getWatchComponentApi()?.liveRoomInfo

    /** Whether the user is live on a mic of the room. */
    fun isLinkedMic(): Boolean = getWatchComponentApi()?.getLiveStatusByUid(AuthManager.getUid()) == true

    /** Whether the user owns the room (is on mic 1). */
    fun isHost(): Boolean = getWatchComponentApi()?.getMicInfo(1)?.user?.uid == AuthManager.getUid()

    /** Whether the room came back from its minimized float (live status 1 set on minimizing). */
    fun isResumeFromMini(): Boolean = liveStatus == 1

    fun setLiveStatus(status: Int) {
        liveStatus = status
    }

    /** Whether user uid has left the room's mics. */
    fun hasUserQuit(uid: Long): Boolean = getWatchComponentApi()?.getLiveStatusByUid(uid) == null

    fun isMuted(): Boolean = muted

    fun isAudioMuted(): Boolean = muted

    /** Mutes or unmutes the user's own audio. */
    fun toggleMute() {
        muted = !muted
        broadcastApi()?.enableAudio(!muted)
    }

    fun addKickOutListener(listener: KickOutListener) {
        kickOutListeners.addIfAbsent(listener)
    }

    fun removeKickOutListener(listener: KickOutListener) {
        kickOutListeners.remove(listener)
    }

    /** A listener added after the room's mics were told (a page entering a loaded room) hears them as they stand. */
    fun addStreamListener(listener: StreamChangeListener) {
        if (streamListeners.addIfAbsent(listener)) tellMics(listener)
    }

    /** Tells [listener] the room's mics as they stand, as if each had just come. */
    fun tellMics(listener: StreamChangeListener) {
        for ((pos, now) in toldMics) {
            listener.onMicInfoChange(pos, MicInfoV2(now))
            now.user?.uid?.takeIf { now.liveStatus != 0 && it != 0L }?.let { listener.onMicLiveStatusChange(pos, it, LiveStatus.LIVING, now.mediaType) }
        }
    }

    fun removeStreamListener(listener: StreamChangeListener) {
        streamListeners.remove(listener)
    }

    /** The mics by position as last told to the stream listeners. */
    private var toldMics: Map<Int, LpfLiveroomtemplateV2.LiveInterconnectStreamInfo> = emptyMap()

    /**
     * Feeds the listeners registered here from the room just built: its watch component's mics reach the stream
     * listeners mic by mic, its admin component's kick-out of this user reaches the kick-out listeners.
     */
    private fun feedRoomListeners() {
        toldMics = emptyMap()
        getWatchComponentApi()?.setMicInfoListener { onMicInfosChange { onMicsChange(it) } }
        getAdminApi()?.setUserKickOutCallback(object : IKickOutCallback {
            override fun onKickOut(kickOutExpireAt: Long) = kickOutListeners.forEach { it.onKickOut(kickOutExpireAt) }
        })
    }

    /** Tells each changed mic (a mic gone is told empty), then who left it and who went live on it (reason: media type). */
    private fun onMicsChange(mics: Map<Int, LpfLiveroomtemplateV2.LiveInterconnectStreamInfo>) {
        val before = toldMics
        toldMics = HashMap(mics)
        for (pos in (before.keys + mics.keys).sorted()) {
            val old = before[pos]
            val now = mics[pos]
            if (old != null && now != null && MessageNano.messageNanoEquals(old, now)) continue
            val info = now ?: LpfLiveroomtemplateV2.LiveInterconnectStreamInfo().apply {
                positionInfo = LpfLiveroomtemplateV2.PositionInfo().apply { position = pos }
            }
            streamListeners.forEach { it.onMicInfoChange(pos, MicInfoV2(info)) }
            val left = old?.takeIf { it.liveStatus != 0 }?.user?.uid ?: 0L
            val live = now?.takeIf { it.liveStatus != 0 }?.user?.uid ?: 0L
            if (left == live) continue
            if (left != 0L) streamListeners.forEach { it.onMicLiveStatusChange(pos, left, LiveStatus.IDLE, old!!.mediaType) }
            if (live != 0L) streamListeners.forEach { it.onMicLiveStatusChange(pos, live, LiveStatus.LIVING, now!!.mediaType) }
        }
    }

    /** Leaves the room: its channel and its components. */
    fun leaveRoom() {
        clearModules()
        val manager = liveRoomComponentManager ?: return
        getChannelApi()?.leaveChatRoom(AuthManager.getUid(), sid, null)
        manager.onDestroy()
        liveRoomComponentManager = null
        isLiving = false
        roomState = 0
        liveStatus = 0
        muted = false
    }

    fun exitRoom() = leaveRoom()
}
