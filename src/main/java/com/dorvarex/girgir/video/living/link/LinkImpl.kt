/*
 * Keeps the room's seat-link state in LiveData that the room's views observe, and changes it from
 * three sources: calls from the views, the link-mic service's unicasts and Sly bus messages.
 * onCreate must run before any unicast or bus message can arrive here, and onDestroy undoes both
 * registrations and cancels the main scope. Requests to girgirLivePlay and answers from the
 * link-mic SDK are all continued on the main thread, so LiveData is set directly. inviteStatusMap
 * keeps each user's link status across member-list reloads.
 */
package com.dorvarex.girgir.video.living.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.duowan.voice.videochat.link.LinkRepository
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.OneKeyBindEvent
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.service.request.Result2
import com.dorvarex.girgir.service.request.send
import com.dorvarex.girgir.video.living.link.LinkUserListAdapter.LinkInviteStatus
import com.dorvarex.girgir.video.living.link.LinkUserListAdapter.UserInfoWithLinkStatus
import com.google.gson.Gson
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.live.api.link_mic.ILinkMicApi
import tv.athena.live.api.link_mic.ILinkMicService
import tv.athena.service.api.event.ApplyLiveInterConnectEvent
import tv.athena.service.api.event.RoomDataChangeEvent

/**
 * The blind-date room's seat link: the audience applies for a seat (girgirLivePlay
 * applyLiveInterConnect) and the room's applicants come back as its room data (queryRoomData and
 * the room's refreshRoomData broadcast); the host or a manager invites or accepts a user onto a
 * seat, and the invited side answers, through the room's link-mic component (lpf interconnect).
 */
class LinkImpl(owner: LifecycleOwner?, viewModel: BaseViewModel?) : BaseComponent(owner, viewModel), ILink {

    val logTag = "LinkImpl"

    /**
     * 1 when the room data has no applicants, else 0; set by updateRoomData.
     */
    override val showPositionData = MutableLiveData<Int>()
    override val seatTypeData = MutableLiveData<Int>()
    /**
     * The room data last shown; its serialNumber decides whether a new one replaces it.
     */
    override val linkRoomData = MutableLiveData<GirgirLiveplay.RoomData>()
    /**
     * The invite pending for this user in this room; set back to null once the invite has been
     * answered.
     */
    override val recieveLinkInviteUnicastData = MutableLiveData<LpfLiveinterconnect.InviteLiveInterconnectUnicast>()
    override val inviteInterConnectResult = MutableLiveData<LpfLiveinterconnect.InviteLiveInterconnectResultUnicast>()
    /**
     * Wall-clock milliseconds of the last invite result received for this room.
     */
    override var inviteInterConnectResultTime: Long = 0L
        private set

    /**
     * Becomes true after an accepted invite answers code 0. Becomes false when this user's link
     * ends or this user's own closeLink succeeds.
     */
    private val linking = MutableLiveData(false)
    /**
     * Guards applyLink against a second application while one is pending.
     */
    private val applying = MutableLiveData(false)
    private val roomMemberList = MutableLiveData<List<UserInfoWithLinkStatus>>()
    /**
     * Statuses set here win over the ones computed from the server's lists; entries are
     * overwritten but never removed.
     */
    private val inviteStatusMap = mutableMapOf<Long, LinkInviteStatus>()
    private var quickJoinOpen = false
    /** Kept so a phone-bind event can apply again at the same position. */
    private var applyPosition: Int? = null
    /**
     * Main-thread scope for requests and SDK answers. After onDestroy cancels it, pending blocks
     * are cancelled and later answers are dropped.
     */
    private val scope = MainScope()

    /**
     * The view model's id, or LiveExitHelper's sid when that id is 0 or absent.
     */
    private val sid: Long
        get() = viewModel?.id?.takeIf { it != 0L } ?: LiveExitHelper.instance.sid

    private val platform: ILiveMidPlatform?
        get() = viewModel?.getApi(ILiveMidPlatform::class.java)

    /**
     * Falls back to LiveExitHelper's watch API when the view model has no live platform.
     */
    private val watchApi
        get() = platform?.watchApi ?: LiveExitHelper.instance.getWatchComponentApi()

    /**
     * Tries the component manager's link-mic API first, then LiveExitHelper's.
     */
    private val linkMicApi: ILinkMicApi?
        get() = platform?.componentManager?.getOtherComponentApi(ILinkMicApi::class.java)
            ?: LiveExitHelper.instance.getApi(ILinkMicApi::class.java)

    /** The room's business type: its live type, else its seat type. */
    private val businessType: Int
        get() = watchApi?.liveRoomInfo?.liveBzType?.takeIf { it != 0 } ?: seatTypeData.value ?: 1

    /**
     * Every unicast is checked against this room's sid before it changes any state.
     */
    private val linkMicListener = object : ILinkMicService.LinkMicUnicastListener {
        override fun onInviteLiveInterconnect(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast) {
            if (info.inviteUserInfo?.sid == sid) recieveLinkInviteUnicastData.value = info
        }

        override fun onInviteLiveInterconnectResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast) {
            if (info.inviteUserInfo?.sid != sid) return
            inviteInterConnectResultTime = System.currentTimeMillis()
            info.inviteUserInfo?.user?.uid?.let {
                // An accepted invite marks the user LINKING; a refused one sets them back to
                // INVITE so they can be invited again.
                updateLinkInviteStatus(it, if (info.isAccept) LinkInviteStatus.LINKING else LinkInviteStatus.INVITE)
            }
            inviteInterConnectResult.value = info
        }

        override fun onLiveInterconnectEnd(info: LpfLiveinterconnect.LiveInterconnectEndUnicast) {
            // Only an end that names both this room and this user clears linking.
            if (info.updateConnectInfos.any { it.sid == sid && it.user?.uid == AuthManager.getUid() }) {
                linking.value = false
            }
        }

        override fun onApplyConnectListUpdated(info: LpfLiveinterconnect.ApplyConnectUpdateUnicast) {
        }
    }

    override fun onCreate() {
        SlyBus.register(this)
        Axis.getService(ILinkMicService::class.java)?.addLinkMicUnicastListener(linkMicListener)
    }

    override fun onDestroy() {
        SlyBus.unRegister(this)
        Axis.getService(ILinkMicService::class.java)?.removeLinkMicUnicastListener(linkMicListener)
        // Cancelled last, so answers that arrive after destruction are dropped.
        scope.cancel()
    }

    override fun getIsLinkingData(): MutableLiveData<Boolean> = linking

    override fun getIsApplyingData(): MutableLiveData<Boolean> = applying

    override fun isQuickJoinOpen(): Boolean = quickJoinOpen

    override fun quickJoinChange(isOpen: Boolean) {
        // Only a local flag, read by autoInviteToLinkWhenMicCloseInQuickJoin and
        // onApplyLiveInterConnect; nothing is sent to the server.
        quickJoinOpen = isOpen
    }

    /** girgirLivePlay queryRoomData: the room's applicants. */
    override fun queryRoomData() {
        val req = GirgirLiveplay.QueryRoomDataReq().apply { sid = this@LinkImpl.sid }
        scope.launch {
            // A failure, or a success without roomData, leaves the shown data as it is.
            val result = send(rpc("queryRoomData", req), { GirgirLiveplay.QueryRoomDataResp() }, { code }, { message })
            (result as? Result2.Success)?.data?.roomData?.let { updateRoomData(it) }
        }
    }

    /** A newer room data (another serial number) replaces the one shown. */
    private fun updateRoomData(data: GirgirLiveplay.RoomData) {
        // Equal serial numbers are skipped. With serial 7 shown, a second 7 from refreshRoomData
        // is ignored, while 8 replaces it.
        if (data.serialNumber != linkRoomData.value?.serialNumber || linkRoomData.value == null) {
            linkRoomData.value = data
            // For example, two applicants give 0 and none gives 1.
            showPositionData.value = if (data.applyUserInfoList.isNullOrEmpty()) 1 else 0
        }
    }

    /** girgirLivePlay queryApplyAndOtherUserList: the applicants, then the room's other users. */
    override fun queryRoomMemberList() {
        getRoomMemberList(null)
    }

    override fun getRoomMemberList(callback: IDataCallback<List<List<UserInfoWithLinkStatus>>>?): MutableLiveData<List<UserInfoWithLinkStatus>>? {
        // Asks for at most 100 other users.
        val req = GirgirLiveplay.QueryApplyAndOtherUserListReq().apply { sid = this@LinkImpl.sid; count = 100 }
        scope.launch {
            when (val result = send(rpc("queryApplyAndOtherUserList", req), { GirgirLiveplay.QueryApplyAndOtherUserListResp() }, { code }, { message })) {
                is Result2.Success -> {
                    // Applicants come from the room data already held, not from this reply. They
                    // show as ACCEPT unless inviteStatusMap says otherwise.
                    val applicants = (linkRoomData.value?.applyUserInfoList ?: emptyArray()).map {
                        UserInfoWithLinkStatus(inviteStatusMap[it.uid] ?: LinkInviteStatus.ACCEPT, it)
                    }
                    val others = (result.data?.otherUserInfoList ?: emptyArray()).map {
                        // A user already on a seat shows LINKING and anyone else INVITE;
                        // inviteStatusMap overrides both.
                        val status = if (watchApi?.getLiveStatusByUid(it.uid) == true) LinkInviteStatus.LINKING else LinkInviteStatus.INVITE
                        UserInfoWithLinkStatus(inviteStatusMap[it.uid] ?: status, it)
                    }
                    roomMemberList.value = applicants + others
                    // The callback gets the two lists separately, applicants first.
                    callback?.onDataLoaded(listOf(applicants, others))
                }
                is Result2.Failure -> callback?.onDataNotAvailable(result.code, result.message ?: "")
            }
        }
        // Returned at once, before the request finishes, so its value is the previous list until
        // the reply lands.
        return roomMemberList
    }

    /**
     * A seat with no user, or a user with uid 0, counts as empty; with no watch API the answer is
     * false.
     */
    override fun hasEmptyMicSeat(): Boolean =
        watchApi?.micInfos?.values?.any { it.user == null || it.user.uid == 0L } ?: false

    override fun getUserRoleTypeInRoom(): String = getTargetRoleTypeInRoom(AuthManager.getUid())

    /** "1" the room's owner, "2" a manager, "3" anyone else. */
    override fun getTargetRoleTypeInRoom(uid: Long): String = when {
        // Seat 1's user is the owner. This is checked first, so an owner who is also a manager
        // still gets "1".
        watchApi?.getMicInfo(1)?.user?.uid == uid -> "1"
        platform?.adminApi?.isAdministor(uid, sid) == true -> "2"
        else -> "3"
    }

    /**
     * A user not on any seat gets 3 (none).
     */
    private fun mediaTypeOf(uid: Long): Int =
        watchApi?.micInfos?.values?.firstOrNull { it.user?.uid == uid }?.mediaType ?: 3

    /** Media types: 0 audio and video, 1 audio, 2 video, 3 none. */
    override fun getIsMicOpen(uid: Long): Boolean = mediaTypeOf(uid).let { it == 0 || it == 1 }

    override fun getIsCameraOpen(uid: Long): Boolean = mediaTypeOf(uid).let { it == 0 || it == 2 }

    override fun operateCamera(uid: Long) {
        val mic = getIsMicOpen(uid)
        // Toggles the camera and keeps the mic: 0 becomes 1, 1 becomes 0, 2 becomes 3, and 3
        // becomes 2.
        changeLiveMediaType(uid, if (getIsCameraOpen(uid)) (if (mic) 1 else 3) else (if (mic) 0 else 2))
    }

    override fun operateMic(uid: Long) {
        val camera = getIsCameraOpen(uid)
        // Toggles the mic and keeps the camera: 0 becomes 2, 2 becomes 0, 1 becomes 3, and 3
        // becomes 1.
        changeLiveMediaType(uid, if (getIsMicOpen(uid)) (if (camera) 2 else 3) else (if (camera) 0 else 1))
    }

    override fun synMicVolume(isOpenAudio: Boolean) {
        platform?.broadcastApi?.enableAudio(isOpenAudio)
    }

    override fun amIOnMicSeat(): Boolean = watchApi?.getLiveStatusByUid(AuthManager.getUid()) == true

    override fun amIRoomOwner(): Boolean = watchApi?.getMicInfo(1)?.user?.uid == AuthManager.getUid()

    override fun takeMic(isEnable: Boolean, mediaType: Int?) {
        // A null media type is sent as 3.
        platform?.broadcastApi?.takeMic(isEnable, mediaType ?: 3)
    }

    override fun switchSeatType(seatType: Int, isOwner: Boolean?) {
        // The local seat type changes for every caller. Only an owner also asks the server to
        // change the room type, and that answer is ignored.
        seatTypeData.value = seatType
        if (isOwner == true) {
            platform?.broadcastApi?.changeLiveRoomType(seatType, 0, liveCallback { })
        }
    }

    /** The seat type the room was entered or started with. */
    fun setSeatType(seatType: Int) {
        seatTypeData.value = seatType
    }

    override fun updateLinkInviteStatus(uid: Long, status: LinkInviteStatus) {
        inviteStatusMap[uid] = status
        roomMemberList.value?.let { list ->
            list.filter { it.userInfo.uid == uid }.forEach { it.status = status }
            roomMemberList.value = list
        }
    }

    /** lpf inviteLiveInterconnect: asks user uid onto the seat (replacing repalceUid if given). */
    override fun inviteToLink(uid: Long, inviteSouceType: Int?, invitePosition: Int?, repalceUid: Long?, callback: IDataCallback<Int>?, isQuickJoine: Boolean?) {
        if (watchApi?.getLiveStatusByUid(uid) == true) {
            // Code 6 means the user already sits on a seat; nothing is sent.
            callback?.onDataNotAvailable(6, "already on a seat")
            return
        }
        // One who applied (invite source 2: the application accepted) shows as accepted, anyone else as invited.
        updateLinkInviteStatus(uid, if (inviteSouceType == InviteExtend.INVITE_SOURCE_TYPE_ACCEPT) LinkInviteStatus.ACCEPTED else LinkInviteStatus.INVITED)
        // The invite source travels as JSON in the extend; a null source is sent as
        // INVITE_SOURCE_TYPE_INVITE.
        val extend = Gson().toJson(InviteExtend(inviteSource = inviteSouceType ?: InviteExtend.INVITE_SOURCE_TYPE_INVITE))
        // Without the link-mic API, the callback gets -1 and no request is sent.
        val api = linkMicApi ?: return callback?.onDataNotAvailable(-1, "no link") ?: Unit
        // Only one position is sent, 0 when none is given; a replace uid of 0 replaces nobody.
        api.sendInviteReq(uid, sid, intArrayOf(invitePosition ?: 0), businessType, repalceUid ?: 0L, extend,
            liveCallback { resp ->
                if (resp?.code == 0) callback?.onDataLoaded(0) else {
                    // A failed invite sets the user back to INVITE.
                    updateLinkInviteStatus(uid, LinkInviteStatus.INVITE)
                    callback?.onDataNotAvailable(resp?.code ?: -1, resp?.message ?: "")
                }
            })
    }

    /** With quick join open, the first applicant is invited as soon as a seat is free. */
    override fun autoInviteToLinkWhenMicCloseInQuickJoin() {
        // Does nothing unless quick join is on and some seat is empty.
        if (!quickJoinOpen || !hasEmptyMicSeat()) return
        linkRoomData.value?.applyUserInfoList?.firstOrNull()?.let {
            // The first applicant is invited as an accepted applicant at position 0.
            inviteToLink(it.uid, InviteExtend.INVITE_SOURCE_TYPE_ACCEPT, 0, isQuickJoine = true)
        }
    }

    /** girgirLivePlay applyLiveInterConnect; applying holds until the application is answered or cancelled. */
    override fun applyLink(applyPosition: Int?, callback: IDataCallback<Int>?) {
        // Stored before the duplicate check, so a later phone-bind event applies at the newest
        // position.
        this.applyPosition = applyPosition
        // While an application is pending, further calls return at once and their callback is
        // never called.
        if (applying.value == true) return
        applying.value = true
        LinkRepository.applyLiveInterConnect(sid, businessType, applyPosition,
            watchApi?.liveRoomInfo?.channelInfo?.channelType, false, object : IDataCallback<Int> {
                // Success leaves applying true; it clears on cancel, on failure, or when an invite
                // is accepted.
                override fun onDataLoaded(data: Int) {
                    callback?.onDataLoaded(data)
                }

                override fun onDataNotAvailable(code: Int, msg: String) {
                    Logger.i(logTag, "applyLink failed $code $msg")
                    applying.value = false
                    callback?.onDataNotAvailable(code, msg)
                }
            })
    }

    /** girgirLivePlay cancelApplyLiveInterConnect; the application counts as cancelled unless the server refuses. */
    override fun cancelApplyLink(callback: IDataCallback<Int>?) {
        // Cleared before the server answers, and set back if the server refuses.
        applying.value = false
        val req = GirgirLiveplay.CancelApplyLiveInterConnectReq().apply { sid = this@LinkImpl.sid }
        scope.launch {
            when (val result = send(rpc("cancelApplyLiveInterConnect", req), { GirgirLiveplay.CancelApplyLiveInterConnectResp() }, { code }, { message })) {
                is Result2.Success -> callback?.onDataLoaded(0)
                is Result2.Failure -> {
                    applying.value = true
                    callback?.onDataNotAvailable(result.code, result.message ?: "")
                }
            }
        }
    }

    override fun acceptInvite(activity: FragmentActivity?, recieveLinkInviteUnicastData: LpfLiveinterconnect.InviteLiveInterconnectUnicast, reApplyIfTimeout: Boolean) {
        // The activity is not used.
        acceptInviteFromBridge(recieveLinkInviteUnicastData, reApplyIfTimeout)
    }

    /** lpf replyInviteLiveInterconnect (accept): the user takes the seat the invite names. */
    fun acceptInviteFromBridge(unicast: LpfLiveinterconnect.InviteLiveInterconnectUnicast?, reApplyIfTimeout: Boolean) {
        val invite = unicast ?: return
        // Accepting ends this user's own application.
        applying.value = false
        linkMicApi?.acceptInviteLiveInterconnectReq(invite.inviteUserInfo, businessType, invite.position ?: intArrayOf(0),
            invite.mediaType, invite.extend, liveCallback { resp ->
                recieveLinkInviteUnicastData.value = null
                when (resp?.code) {
                    0 -> linking.value = true
                    // With reApplyIfTimeout set, code 1 applies again at the invite's first
                    // position. Other codes, and failures, change nothing more.
                    1 -> if (reApplyIfTimeout) applyLink(invite.position?.firstOrNull() ?: 0)
                }
            })
    }

    override fun refuseInvite(recieveLinkInviteUnicastData: LpfLiveinterconnect.InviteLiveInterconnectUnicast, isAutoRefuse: Boolean) {
        linkMicApi?.refuseInviteLiveInterconnectReq(recieveLinkInviteUnicastData.inviteUserInfo, businessType,
            recieveLinkInviteUnicastData.position ?: intArrayOf(0), isAutoRefuse, liveCallback {
                // Runs after success and failure alike, so the pending invite is cleared either
                // way.
                this.recieveLinkInviteUnicastData.value = null
            })
    }

    /** lpf closeLiveInterconnect: user uid leaves the seat (the host may close another's). */
    override fun closeLink(uid: Long, isFinishActivity: Boolean?, callback: IDataCallback<Int>?) {
        val api = linkMicApi ?: return callback?.onDataNotAvailable(-1, "no link") ?: Unit
        api.closeLiveInterconnectReq(uid, businessType, liveCallback { resp ->
            if (resp?.code == 0) {
                // Only closing this user's own link clears linking; the closed user becomes
                // invitable again.
                if (uid == AuthManager.getUid()) linking.value = false
                updateLinkInviteStatus(uid, LinkInviteStatus.INVITE)
                callback?.onDataLoaded(0)
            } else {
                callback?.onDataNotAvailable(resp?.code ?: -1, resp?.message ?: "")
            }
        })
    }

    override fun changeLiveMediaType(mediaType: Int) {
        changeLiveMediaTypeAlone(mediaType, null)
    }

    override fun changeLiveMediaTypeAlone(type: Int, callback: ((resultCode: Int?) -> Unit)?) {
        // The callback gets 0 for any answer and -1 for a failure.
        platform?.broadcastApi?.changeLiveMediaType(type, liveCallback { callback?.invoke(if (it != null) 0 else -1) })
    }

    override fun changeLiveMediaType(uid: Long, mediaType: Int) {
        // Only this user's own media type can be changed; other uids are ignored.
        if (uid == AuthManager.getUid()) changeLiveMediaTypeAlone(mediaType, null)
    }

    @MessageBinding
    fun onRoomDataChangeEvent(event: RoomDataChangeEvent) {
        // The bus also carries room data for other servers and functions; only refreshRoomData is
        // read.
        if (event.serverName != "girgirLivePlay" || event.funcName != "refreshRoomData") return
        // Data that fails to parse is dropped.
        runCatching { GirgirLiveplay.RoomData.parseFrom(event.data) }.getOrNull()?.let { updateRoomData(it) }
    }

    /** An application to this room reaches the host: with quick join open, a free seat takes the applicant. */
    @MessageBinding
    fun onApplyLiveInterConnect(event: ApplyLiveInterConnectEvent) {
        if (event.serverName != "girgirLivePlay" || event.funcName != "applyLiveInterConnectUnicast") return
        val apply = runCatching { GirgirLiveplay.ApplyLiveInterConnectMessage.parseFrom(event.data) }.getOrNull() ?: return
        val user = apply.user ?: return
        // The applicant shows as ACCEPT in the member list.
        updateLinkInviteStatus(user.uid, LinkInviteStatus.ACCEPT)
        if (quickJoinOpen && hasEmptyMicSeat()) {
            // With quick join on and a free seat, the applicant is invited straight away at the
            // position they applied for.
            inviteToLink(user.uid, InviteExtend.INVITE_SOURCE_TYPE_ACCEPT, apply.position, isQuickJoine = true)
        }
    }

    @MessageBinding
    fun onBindPhoneSuccessEvent(event: BindPhoneSuccessEvent) {
        // With request code 3, applies again at the last position given to applyLink.
        if (event.requestCode == 3) applyLink(applyPosition)
    }

    @MessageBinding
    fun onOneKeyBindEvent(event: OneKeyBindEvent) {
        // Same as the phone-bind case, but only when the one-key bind succeeded.
        if (event.isSuccess && event.requestCode == 3) applyLink(applyPosition)
    }

    /**
     * Every request built here goes to girgirLivePlay under the given function name.
     */
    private fun rpc(function: String, req: MessageNano) = RpcRequest().apply {
        setServerName("girgirLivePlay")
        setFunctionName(function)
        setReqParam(req)
    }

    /** A live SDK callback that hands the answer (null on failure) to [done] on the main thread. */
    private fun <T> liveCallback(done: (T?) -> Unit) = object : tv.athena.live.api.IDataCallback<T> {
        override fun onDataLoaded(result: T) {
            // Launched on the main scope, so done runs on the main thread even when the SDK
            // answers on another thread.
            scope.launch { done(result) }
        }

        override fun onDataNotAvailable(errorCode: Int, errorDesc: String) {
            Logger.i(logTag, "link request failed $errorCode $errorDesc")
            // Failures are logged and reach done as null.
            scope.launch { done(null) }
        }
    }
}
