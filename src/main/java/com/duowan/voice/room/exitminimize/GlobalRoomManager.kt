/*
 * Reacts to server pushes and stream changes for the current voice room and feeds the results into
 * shared room state. Sly delivers group broadcasts, string-group pushes, unicast pushes and
 * kick-outs to the bound handlers. These handlers decode protobuf payloads and then update the
 * live id, room data or micro info, show toasts, or hand the event to other repositories. A stream
 * handler registered with ZeusStreamManager changes local publishing and audio only while the room
 * is minimized. The user list and count live in two SafeLiveData fields that are filled on an IO
 * coroutine scope and cleared by unregister; register, reset and release decide when pushes and
 * stream changes reach this object.
 */
package com.duowan.voice.room.exitminimize

import android.text.TextUtils
import app.axis.AxisServices
import app.crash.TryCatchUtils
import app.log.LogFacade
import auth.IdGenerator
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.link.LinkRepository
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.manager.LiveSdkService
import com.duowan.voice.zeus.manager.ServiceEventHandler
import com.duowan.voice.zeus.manager.ZeusStreamManager
import com.duowan.voice.zeus.repo.RoomRepo
import com.duowan.voice.zeus.repo.ZeusAllRepository
import com.duowan.voice.zeus.repo.ZeusUsersRepository
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.ktv.IKtvService
import com.google.protobuf.nano.MessageNano
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import login.KickOutEvent
import service.PushMessage
import service.RevenueBroadcastEvent
import service.ServiceStrGroupEvent

object GlobalRoomManager {
    private val TAG = "GlobalRoomManager"

    /**
     * Runs on IO with a SupervisorJob, so one failed launch (user query, kick-out handling) does
     * not cancel the others. It is created on first use and is never cancelled here.
     */
    private val scope by lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }

    val adminRepository by lazy { RoomRepo() }

    /**
     * Written only through postValue, from background coroutines or callers; unregister resets it
     * to an empty list.
     */
    val channelUsersLiveData = SafeLiveData<List<Lpfm2ClientChannel.ChannelUserInfo>>()
    /**
     * Holds the count as text: "0" after unregister, and overwritten only when getChannelUsers
     * gets a positive count.
     */
    val userCountLiveData = SafeLiveData<String>()

    /** The channel's users and their count (as text), as the room's view model reads them. */
    fun channelListLiveData() = channelUsersLiveData
    fun roomTitleLiveData() = userCountLiveData

    /**
     * Receives interconnect stream changes from ZeusStreamManager once register has added it;
     * unregister removes it.
     */
    private val streamHandler = object : ZeusStreamManager.OnStreamHandler {
        override fun onChanged(
            kind: Int,
            method: Int,
            ok: Boolean,
            stream: Lpfm2ClientLiveroom.InterconnectInfo
        ) {
            // Changes are ignored unless the room is minimized.
            if (!ExitMinimizeDataSource.isMinimized()) {
                return
            }
            LogFacade.info(
                TAG,
                "onChanged $kind $ok ${stream.status} ${stream.type}"
            )

            // Only react to changes of the stream published by the current user.
            var self = IdGenerator.currentUid()
            val publish = stream.user
            if (publish != null) {
                if (self == publish.uid) {
                    // A status other than 1 stops the live publish; status 1 keeps publishing and
                    // only sets the local audio state.
                    if (stream.status != 1) {
                        LiveSdkService.stopLive()
                    } else {
                        // Only types 0 and 1 count as audio-capable, so type 2, for example, mutes
                        // local audio whatever audioStatus is.
                        val audioEnabled = stream.type in arrayOf(0, 1)
                        // This check and the next are exact opposites, so exactly one runs when
                        // the engine exists. For example, type 0 with audioStatus 0 unmutes, while
                        // audioStatus 1 mutes.
                        if (stream.audioStatus == 1 || !audioEnabled) {
                            ThunderManager.engine?.stopLocalAudioStream(true)
                        }
                        if (stream.audioStatus != 1 && audioEnabled) {
                            ThunderManager.engine?.stopLocalAudioStream(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * First stores a new live id if one is present. Then it offers the event to
     * ServiceEventHandler, then to the room-data refresh, then to pay-switch handling, stopping at
     * the first that takes it.
     */
    @MessageBinding
    fun onBroadcastGroupEvent(resp: RevenueBroadcastEvent?) {
        LogFacade.info(
            TAG,
            "onBroadcastGroupEvent ${resp?.module} ${resp?.command}"
        )
        resp ?: return

        if (TextUtils.equals("lpfm2LivePublish", resp.module)
            && TextUtils.equals(resp.command, "updateLiveInfoBroadcast")
        ) {
            // A payload that fails to parse becomes an empty message; its liveId is the protobuf
            // default 0, so the check below skips it.
            val result = try {
                val proto = Lpfm2ClientLivepublish.UpdateLiveInfoBroadcast::class.java.newInstance()
                MessageNano.mergeFrom(
                    proto,
                    resp.payload
                ) as Lpfm2ClientLivepublish.UpdateLiveInfoBroadcast
            } catch (exception: Throwable) {
                null
            } ?: Lpfm2ClientLivepublish.UpdateLiveInfoBroadcast::class.java.newInstance()
            if (result.liveId > 0) {
                ZeusAllRepository.setLiveId("${result.liveId}")
            }
        }

        // This chain runs even when the live-info branch above matched.
        if (ServiceEventHandler.consumeBroadcast(resp)) {
            LogFacade.info(TAG, "handleServiceBroadcastEvent consume")
        } else if (resp.module == "girgirLivePlay"
            && resp.command == "refreshRoomData"
        ) {
            // Parse failures fall back to an empty RoomData instead of dropping the event.
            val result = try {
                val proto = GirgirLiveplay.RoomData::class.java.newInstance()
                MessageNano.mergeFrom(proto, resp.payload)
            } catch (exception: Throwable) {
                null
            } ?: GirgirLiveplay.RoomData::class.java.newInstance()
            LogFacade.info(
                TAG,
                "refreshRoomData $result ${result.allApplyCount}"
            )
            if (result?.applyUserInfoList != null) {
                // Shared room data is replaced only when the serial number differs from the
                // current one, with a missing current value counting as 0. For example, with
                // current 5, a push with 5 is ignored and a push with 6 is stored.
                if (result.serialNumber != (ZeusRoom.roomDataLiveData.value?.serialNumber ?: 0L)) {
                    ZeusRoom.roomDataLiveData.value = result
                }
            }
        } else if (handlePaySwitchUpdate(resp)) {
            LogFacade.info(
                TAG,
                "handlePaySwitchUpdate consume."
            )
        }
    }

    /**
     * adminRepository gets the event first; ServiceEventHandler sees it only if adminRepository
     * does not consume it.
     */
    @MessageBinding
    fun onServiceBroadcastStrGroupEvent(resp: ServiceStrGroupEvent?) {
        LogFacade.info(
            TAG,
            "onBroadcastStrGroupEvent ${resp?.module} ${resp?.command}"
        )
        resp ?: return
        if (adminRepository.consumeStrGroupEvent(resp)) {
            LogFacade.info(TAG, "adminRepository consume")
        } else if (ServiceEventHandler.consumeStrGroup(resp)) {
            LogFacade.info(TAG, "handleStrGroupEvent consume")
        }
    }

    /**
     * Handles three lpfm2Channel unicast commands: a kick notice goes to adminRepository, and text
     * disable or enable pushes show a toast.
     */
    @MessageBinding
    fun onServiceUnicastEvent(resp: PushMessage?) {
        LogFacade.info(TAG, "onServiceUnicastEvent ${resp?.module} ${resp?.command}")
        resp ?: return
        if (resp?.module == "lpfm2Channel" && resp?.command == "userKickedUnicast") {
            adminRepository.handleUserKicked(resp)
        } else if (resp?.module == "lpfm2Channel" && resp?.command == "disableUserTextUnicast") {
            val result = resp.payload
            val decodeProto = try {
                val proto = Lpfm2ClientChannel.DisableUserTextUnicast::class.java.newInstance()
                MessageNano.mergeFrom(proto, result) as Lpfm2ClientChannel.DisableUserTextUnicast
            } catch (exception: Throwable) {
                null
            } ?: Lpfm2ClientChannel.DisableUserTextUnicast::class.java.newInstance()
            // Toasts only when the push's sid matches the current session sid, compared as text.
            if (TextUtils.equals(decodeProto.sid, ZeusSession.sid.toString())) {
                ToastUtil.showToastRes(R.string.room_ban_chat)
            }
        } else if (resp?.module == "lpfm2Channel" && resp?.command == "enableUserTextUnicast") {
            val result = resp.payload
            val decodeProto = try {
                val proto = Lpfm2ClientChannel.EnableUserTextUnicast::class.java.newInstance()
                MessageNano.mergeFrom(proto, result) as Lpfm2ClientChannel.EnableUserTextUnicast
            } catch (exception: Throwable) {
                null
            } ?: Lpfm2ClientChannel.EnableUserTextUnicast::class.java.newInstance()
            if (TextUtils.equals(decodeProto.sid, ZeusSession.sid.toString())) {
                ToastUtil.showToastRes(R.string.room_unban_chat)
            }
        }
    }

    /**
     * Removing before adding keeps the handler from being registered twice when register runs
     * again, as it does through reset.
     */
    fun register() {
        Sly.subscribe(this)
        ZeusStreamManager.removeHandler(streamHandler)
        ZeusStreamManager.addHandler(streamHandler)
    }

    /**
     * Does nothing while the user is on mic. Otherwise a pay-switch broadcast starts a fresh
     * micro-info query whose callback updates ZeusRoom, and it returns true only for that
     * broadcast.
     */
    private fun handlePaySwitchUpdate(resp: RevenueBroadcastEvent): Boolean {
        if (ZeusHelper.isSelfOnMic()) {
            return false
        }
        if (resp.module == "lpfExtbzPayphone"
            && resp.command == "interconnectPaySwitchUpdateBroadcast"
        ) {
            LinkRepository.queryMicroInfo(
                ZeusSession.sid,
                ZeusRoom.businessType.value,
                {
                    ZeusRoom.updateMicroInfo(it)
                })
            return true
        } else {
            return false
        }
    }

    /** A room page starts: the room's pushes and stream changes reach here afresh. */
    fun reset() {
        // unregister also clears the user list and count before handlers are added again.
        unregister()
        register()
    }

    /** The room is left: its pushes and stream changes stop reaching here. */
    fun release() {
        unregister()
        // Unlike unregister alone, this also ends the Sly subscription, so pushes stop as well.
        Sly.unSubscribe(this)
    }

    /** Refreshes the room's user list (and count) before it is shown. */
    fun releaseRoom() = getChannelUsers()

    /**
     * Clears the user list and count and detaches streamHandler; the Sly subscription stays, so
     * pushes keep arriving.
     */
    fun unregister() {
        channelUsersLiveData.postValue(listOf())
        userCountLiveData.postValue("0")
        ZeusStreamManager.removeHandler(streamHandler)
    }

    @MessageBinding
    fun onKickOut(kickOutEvent: KickOutEvent) {
        // The ktv account state is set on the IO scope first, and the link is closed on the main
        // thread afterwards.
        scope.launch {
            AxisServices.getService(IKtvService::class.java)?.accountState(false)

            // Leave the room after being kicked out; failures are only logged.
            withContext(Dispatchers.Main) {
                TryCatchUtils.tryCatch({
                    RoomConsole.closeLink(
                        IdGenerator.currentUid(),
                        !ExitMinimizeDataSource.isMinimized()
                    )
                    LogFacade.info(
                        TAG,
                        "stopLive onKickOut:${IdGenerator.currentUid()}"
                    )
                }, {
                    LogFacade.errorMessage(TAG, "stopLive exception")
                    it.printStackTrace()
                })
            }
        }
    }

    fun setChannelUsers(users: List<Lpfm2ClientChannel.ChannelUserInfo>) {
        // Callable from any thread; when several lists are posted quickly, the last one is what
        // observers see.
        channelUsersLiveData.postValue(users)
    }

    fun getChannelUsers() {
        scope.launch {
            // res.first carries the count and res.second the user list.
            val res = ZeusUsersRepository().queryUsers(ZeusSession.sid, 1, 100)
            LogFacade.info(TAG, "getChannelUsers userCount = ${res.first}")
            // A zero or negative count leaves both the previous list and the previous count in
            // place.
            if (res.first > 0) {
                userCountLiveData.postValue("${res.first}")
                setChannelUsers(res.second)
            }
        }
    }
}
