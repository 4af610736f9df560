package com.duowan.voice.videochat.link

import axis.ServiceHub
import app.log.LogFacade
import auth.IdGenerator
import switches.FeatureSwitch
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.api.VoiceVideoChatEndEvent
import com.duowan.voice.videochat.facemonitor.IFaceMonitorDS
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.manager.LiveSdkService
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.MainThreadExecutor
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.store.IMediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.live.LiveCallback
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.duowan.voice.videochat.base.AbsDataSource
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.base.IDataSource
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderEventHandler
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.repo.HeartBeatRepo
import tv.athena.livesdk.repo.LiveSdkRepo
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import android.content.Context
import com.duowan.voice.videochat.link.civilization.CivilizationHelper
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.payRelation.nano.PayRelationClient
import com.lorranex.turnover.gift.bean.GiftInfo
import push.PushMessage
import com.dorvarex.girgir.service.request.Result2
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.CommonPref

/**
 * After waitSeconds, cancels a still-connecting multi-caller call unless a leave is already under
 * way. isFocusExit is reset either way.
 */
private suspend fun LinkDataSource.runCallerTimer(waitSeconds: Int) {
    delay(waitSeconds * 1000L)
    LogFacade.info("LinkDataSource", "1v1trace startCallerTimer() timer end, thread: ${Thread.currentThread()}")
    withContext(Dispatchers.Main) {
        if (!isInLeavingRoom && isConnectingMultCaller) {
            linkStatus.value = LinkStatus.CANCEL
            stopChat()
        }
        isFocusExit = false
    }
}

/**
 * Prints the current call stack when invoked, showing who triggered the stop.
 */
private object StopChatStackTrace : () -> Unit {
    override fun invoke() {
        Throwable().printStackTrace()
    }
}

private class LinkStopChatTask(
    private val delayFinish: Boolean,
    private val source: LinkDataSource,
    private val finishChatActivity: Boolean? = null
) : () -> Unit {

    /**
     * With delayFinish false, the chat activity closes first, even on a repeated call that returns
     * early below.
     */
    override fun invoke() {
        with(source) {
            if (!delayFinish) {
                closeChatActivity(finishChatActivity.isTrue())
            }
            if (isInLeavingRoom) {
                LogFacade.info(
                    "LinkDataSource",
                    "1v1trace leaveCurrentRoom isInLeavingRoom or already leaved return"
                )
                return
            }
            // Set before any async step so a second stop returns at the check above. It is cleared
            // only if closeMic fails, which lets a later stop retry.
            isInLeavingRoom = true
            clearLinkState()
            LogFacade.info("LinkDataSource", "1v1trace stopChat removeVideo sid:$sid targetUid:$targetUid")
            ThunderManager.areaViewModel.unsubscribeVideo(sid.toString(), targetUid.toString(), 0)
            val businessType = chatParams()?.businessType ?: BusinessType.AUDIO_1V1
            val bType = businessType.value
            val lSid = IdGenerator.uid
            // A business type of 0 is reported as invalid, but closing the mic still goes ahead.
            if (bType == 0) {
                ServiceHub.AxisServices.getService(IReportCode::class.java)
                    ?.report(ReportCodeURI.BIZ_TYPE_INVALID, "999")
            }
            LiveSdkService.closeMic(
                sid, lSid, bType, "",
                object : LiveCallback {
                    override fun onFailed() {
                        isInLeavingRoom = false
                        LogFacade.info("LinkDataSource", "closeMic onFailed")
                    }

                    override fun onSuccess() {
                        LogFacade.info("LinkDataSource", "closeMic onSuccess")
                    }

                })
            LogFacade.info("LinkDataSource", "status before:${linkStatus.value} ${isConnected()}")
            // The END transition and its leave/status dispatches happen at most once per link.
            if (linkStatus.value != LinkStatus.END) {
                linkStatus.value = LinkStatus.END
                ServiceHub.AxisServices.getService(IMediaStore::class.java)
                    ?.dispatchLeaveRoom()
                ServiceHub.AxisServices.getService(IMediaStore::class.java)
                    ?.dispatch1v1LinkStatus(LinkStatus.END.ordinal)
                if (!currentParams.isVideo && FeatureSwitch.isEnabled()) {
                    reportLinkViolation(0)
                }
                if (!FeatureSwitch.isEnabled() && currentParams.isVideo) {
                    kotlin.runCatching {
                        if (faceMonitorStartTime != 0L) {
                            val duration =
                                (System.currentTimeMillis() - faceMonitorStartTime) / 1000
                            val faceTime = getDataSourceIfResumed(IFaceMonitorDS::class.java)
                                ?.getFemaleFaceCnt() ?: 0
                            LogFacade.info("LinkDataSource", "女户有人脸:$faceTime")
                            // Percentage of seconds without a face, e.g. 100 s with 80 face counts
                            // gives 20.
                            val rate = (duration - faceTime) * 100 / duration
                            val boyUid =
                                if (selfStopChat()) IdGenerator.uid else targetUid
                            reportFaceMonitor(duration, faceTime, rate, targetUid, boyUid)
                        }
                    }

                }

                val startTime = callStartTime.getAndSet(0L)
                if (startTime != 0L) Sly.post(VoiceVideoChatEndEvent(targetUid, businessType, (System.currentTimeMillis() - startTime) / 1000))
            }
            scope.launch(Dispatchers.IO) {
                // Captured before leaving so queryLiveData uses the sid this call left.
                val currentSid = sid
                if (linkStatus.value == LinkStatus.END && FeatureSwitch.isEnabled()) {
                    LinkRepository.getOne2oneUserAccountBalance()
                }
                withContext(Dispatchers.Main) {
                    LogFacade.info(
                        "LinkDataSource",
                        "1v1trace leaveCurrentRoom getLiveDataResp isConnected: ${isConnected()}"
                    )
                    // Uses the last sid when it is non-zero and valid, otherwise a freshly
                    // generated one.
                    LiveSdkService.leaveRoom((if (IdGenerator.uid != 0L && IdGenerator.isLogin()) {
                        IdGenerator.uid
                    } else {
                        IdGenerator.lastLoginUid()
                    }), sid)
                    if (isConnected()) {
                        queryLiveData(currentSid)
                    }
                    LogFacade.info("LinkDataSource", "1v1trace leaveCurrentRoom leaveRoom complete")
                    if (!isConnected()) {
                        destroyDataSource()
                    }
                    ServiceHub.AxisServices.getService(IVideoChatService::class.java)
                        ?.clearInviteInfo()
                    // With delayFinish true, the activity closes only after the room is left.
                    if (delayFinish) {
                        closeChatActivity(finishChatActivity.isTrue())
                    }
                    // Cancelled last, so no further work runs in this scope after the leave
                    // finishes.
                    scope.cancel()
                }
            }
        }
    }
}

/**
 * The link of a 1v1 call: the calling side invites the target into an empty room of the call's
 * business type (callLiveData asks the link component to send it), the invited side answers the
 * invite it got (the call's sid). An accepted invite makes the link LIVING; both sides then take
 * the mic of that room (acceptInvite) until one side stops it (LinkStopChatTask). A call that was
 * connected keeps its page for the end view; one that never connected closes it.
 */
class LinkDataSource : AbsDataSource(), ILinkDS {

    /** A refused invite or answer: the server's extend (JSON of a dialog's texts) and message. */
    data class InviteOrAcceptError(val extend: String?, val message: String?)

    val linkStatus = MutableLiveData<LinkStatus>(LinkStatus.PRE)
    private val connected = MutableLiveData(false)
    private val muted = MutableLiveData(false)
    private val pressBack = MutableLiveData<Boolean>()
    private val cameraOpen = MutableLiveData(true)
    private val targetCameraOpen = MutableLiveData(true)
    private val intimacy = MutableLiveData<Long>()
    private var originIntimacy: Long? = null

    /** The call's sums (length, cost or income) once it ended after being connected. */
    val dataRespLiveData = MutableLiveData<LpfExtbzPayphone.GetDualPayLiveDataResp>()
    /** True when the call page should close. */
    val finishActivityLiveData = MutableLiveData<Boolean>()
    /** True asks the link component to send the invite (calling side), once. */
    val callLiveData = MutableLiveData<Boolean>()
    /** True asks the link component to accept the invite (invited side, answered already), once. */
    val acceptLinkLiveData = MutableLiveData<Boolean>()
    val smallPreviewLiveData = MutableLiveData(false)
    val switchPreviewLiveData = MutableLiveData<Boolean>()
    val micLiveData = MutableLiveData(true)
    val isSpeakerOn = MutableLiveData(true)
    val minimizeLiveData = MutableLiveData<Boolean>()
    val loadRemoteVideoLiveData = MutableLiveData<Boolean>()
    val moneyNotEnoughLiveData = MutableLiveData<Boolean>()
    val revenueFrozenLiveData = MutableLiveData<Boolean>()
    val unlockVideoChatLiveData = MutableLiveData<String>()
    val unlockMessageLiveData = MutableLiveData<String>()
    val inviteTooFrequentlyLiveData = MutableLiveData<String>()
    val inviteErrorToastLiveData = MutableLiveData<String>()
    val inviteErrorLiveData = MutableLiveData<InviteOrAcceptError>()
    val show106DialogLiveData = MutableLiveData<String>()
    val show107DialogLiveData = MutableLiveData<String>()
    val noLivePermissionLiveData = MutableLiveData<String>()
    val makeMoneyTipsLiveData = MutableLiveData<String>()
    /** A face mask call's tip before it starts (empty: the default tip). */
    val faceMaskPreStartTips = MutableLiveData<String?>()
    val recommendUserLiveData = MutableLiveData<GirgirLiveplay.OneToOneEndRecommendUsersUnicast>()
    val civilizationLiveData = MutableLiveData<Boolean?>()
    private val payRelation = MutableLiveData<PayRelationClient.QueryPayRelationResp>()
    val blackScreenLiveData = MutableLiveData<Boolean>()
    val cameraLiveData get() = cameraOpen
    val targetCameraLiveData get() = targetCameraOpen
    val backPressLiveData get() = pressBack
    val intimacyLiveData get() = intimacy

    /** The live data the link component observes with the activity; it detaches them itself. */
    val liveDataItems: List<LiveData<*>> = listOf(
        linkStatus, dataRespLiveData, finishActivityLiveData, callLiveData, acceptLinkLiveData,
        switchPreviewLiveData, micLiveData, isSpeakerOn, minimizeLiveData, moneyNotEnoughLiveData,
        revenueFrozenLiveData, unlockVideoChatLiveData, unlockMessageLiveData, inviteTooFrequentlyLiveData,
        inviteErrorToastLiveData, inviteErrorLiveData, show106DialogLiveData, show107DialogLiveData,
        noLivePermissionLiveData, makeMoneyTipsLiveData, recommendUserLiveData, blackScreenLiveData,
        cameraOpen, targetCameraOpen, pressBack, intimacy
    )

    var isInLeavingRoom = false
    var isConnectingMultCaller = false
    var isFocusExit = false
    var faceMonitorStartTime = 0L
    val callStartTime = AtomicLong(0L)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** -1 until the camera config is known. */
    var cameraConfig = -1L
    /**
     * How the call ended: 1 a man hung up himself, 3 a woman did (onCloseLinkSignal); 2 the woman
     * hung up on the man, 4 the man on the woman (the other side left the call, otherSideLeaves).
     */
    var endLinkType = 0
    /** The call's connection id, from the answer of taking the mic (0 until the call connects). */
    var connectId = 0L
        private set
    var inviteUnicast: Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast? = null
        private set
    var cacheConfessionGiftInfos: List<GiftInfo>? = null
    val civilizationHelper: CivilizationHelper? = CivilizationHelper()
    var civilizationTip: String? = null
    var blackScreenTips: String? = null

    private var linkSid = 0L
    private var stoppedBySelf = false
    private val cancelled = AtomicBoolean(false)
    private val cancelSent = AtomicBoolean(false)
    private var cancelStatus = 0
    private var extraInfoCallback: IThunderMediaExtraInfoCallback? = null

    /** The media engine tells when the other side leaves a connected call: it hung up, so the call ends here too. */
    private val otherSideLeaves = object : ThunderEventHandler() {
        override fun onUserOffline(uid: String, reason: Int) {
            if (uid != targetUid.toString() || linkStatus.value != LinkStatus.LIVING) return
            LogFacade.info(TAG, "1v1trace the other side $uid left reason:$reason")
            endLinkType = if (FeatureSwitch.isMale()) 2 else 4
            stopChat(true)
        }
    }

    val chatParams get() = params
    val isAutoAccept get() = autoAccept2
    val playType get() = playType2
    /** Whether both sides pay for the call (UnlockDialogCallback reads it); nothing in the tree tells it. */
    val isDualPay get() = false
    val isVideoChat get() = businessType.isVideo
    val targetUserInfo: GirgirUser.UserInfo? get() = targetUserInfo2
    val currentParams get() = params ?: com.duowan.voice.videochat.api.ChatParams(false, 0L, 0L, businessType)
    private val mediaType get() = if (businessType.isVideo) 2 else 1

    /** Set once the link is LIVING. */
    var isConnected: Boolean
        get() = connected.value == true
        set(value) {
            connected.value = value
        }

    fun chatParams() = params

    override fun loadData() {
        linkSid = sid
        // A video call films this side from its start (LinkComponent starts the preview); a voice call does not.
        if (businessType.isVideo) switchPreviewLiveData.value = true
        ThunderManager.addThunderHandler(otherSideLeaves)
        if (isCall) {
            callLiveData.value = true
        } else {
            inviteUnicast = Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast().also {
                it.inviteUserInfo = inviteUserInfo()
                it.mediaType = mediaType
            }
            if (autoAnswer2) acceptLinkLiveData.value = true
        }
    }

    override fun getLinkStatusLiveData(): LiveData<LinkStatus> = linkStatus

    override fun statusLive(): LiveData<LinkStatus> = linkStatus

    override fun connectedLive(): LiveData<Boolean> = connected

    override fun mutedLive(): LiveData<Boolean> = muted

    override fun pressBackLive(): MutableLiveData<Boolean> = pressBack

    override fun isCameraOpen(): LiveData<Boolean> = cameraOpen

    override fun getTargetUserCameraOpenData(): LiveData<Boolean> = targetCameraOpen

    override fun getUserIntimacyData(): LiveData<Long> = intimacy

    override fun getPayRelationBeanLiveData(): LiveData<PayRelationClient.QueryPayRelationResp> = payRelation

    override fun getIntimacy(): Long? = intimacy.value

    override fun getOriginIntimacyValue(): Long? = originIntimacy

    override fun getTargetUserUid(): Long = targetUid

    override fun currentInviterUid(): Long = if (isCall) IdGenerator.uid else targetUid

    override fun getLinkConnectId(): Long = connectId

    override fun hasConnected(): Boolean = isConnected()

    /** The man of a paid call pays for it, the woman earns. */
    override fun isPayer(): Boolean = FeatureSwitch.isMale()

    override fun isIncome(): Boolean = !isPayer()

    override fun cancelFlag(): AtomicBoolean = cancelled

    override fun setCancelStatus(status: Int) {
        cancelStatus = status
    }

    @JvmName("isConnectedNow")
    fun isConnected(): Boolean = isConnected

    fun selfStopChat(): Boolean = stoppedBySelf

    fun <T : IDataSource> getDataSourceIfResumed(clazz: Class<T>): T? = DataSourceManager.getDataSource(clazz)

    /** Calling side: an empty room of the call's type, then the invite to it. */
    override fun call() {
        LinkRepository.getEmptyRoom(businessType.value, businessType.value, object : IDataCallback<Long> {
            override fun onDataLoaded(result: Long) {
                linkSid = result
                params?.sid = result
                scope.launch {
                    val answer = LiveSdkService.sendInvite(result, targetUid, mediaType, businessType.value)
                    LogFacade.info(TAG, "1v1trace call sid:$result target:$targetUid answer:$answer")
                    when (answer) {
                        is tv.athena.livesdk.Ko.Failure -> onInviteRefused(answer.errorCode, answer.errorMessage)
                        is tv.athena.livesdk.Ko.Success -> startCallerTimer(answer.value.timeout)
                    }
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogFacade.info(TAG, "1v1trace call no room $errorCode $desc")
                linkStatus.value = LinkStatus.CANCEL
                stopChat(true)
            }
        })
    }

    suspend fun sendInvite() = withContext(Dispatchers.Main) { call() }

    /**
     * The invite is out: unless it is answered (or cancelled) within the seconds the server keeps
     * it pending (CALLER_WAIT_SECONDS when it names none), runCallerTimer cancels the call.
     */
    private fun startCallerTimer(timeout: Int) {
        val waitSeconds = if (timeout > 0) timeout else CALLER_WAIT_SECONDS
        LogFacade.info(TAG, "1v1trace startCallerTimer() waitSeconds:$waitSeconds")
        isConnectingMultCaller = true
        scope.launch { runCallerTimer(waitSeconds) }
    }

    /** The server refused the invite: 106 and 107 (called too often) have their dialogs. */
    private fun onInviteRefused(code: Int, message: String) {
        when (code) {
            106 -> show106DialogLiveData.value = message
            107 -> show107DialogLiveData.value = message
            else -> {
                inviteErrorLiveData.value = InviteOrAcceptError(message, message)
                stopChat(true)
            }
        }
    }

    /** Calling side: the invited side's answer. */
    @MessageBinding
    fun onUnicast(event: PushMessage) {
        if (event.funcName != "inviteInterconnectResultUnicast" || !isCall) return
        val result = Lpfm2ClientInterconnect.InviteInterconnectResultUnicast.parseFrom(event.data)
        LogFacade.info(TAG, "1v1trace invite answered accepted:${result.accepted}")
        isConnectingMultCaller = false
        if (linkStatus.value != LinkStatus.PRE) return
        if (result.accepted) {
            linkStatus.value = LinkStatus.LIVING
        } else {
            linkStatus.value = LinkStatus.CANCEL
            stopChat(true)
        }
    }

    /** Invited side: answers the invite with yes; the link is LIVING. */
    fun acceptCall(context: Context) {
        LogFacade.info(TAG, "1v1trace acceptCall $context")
        LiveSdkRepo.replyInviteInterconnect(linkSid, true, inviteUserInfo(), businessType.value, mediaType = mediaType)
        // The identity check may answer off the main thread.
        scope.launch { linkStatus.value = LinkStatus.LIVING }
    }

    /** Both sides once the link is LIVING: take the room's mic. */
    fun acceptInvite() {
        scope.launch { takeMic() }
    }

    override fun refuseInvite() {
        LiveSdkRepo.replyInviteInterconnect(linkSid, false, inviteUserInfo(), businessType.value)
    }

    override fun cancelInvite(byUser: Boolean) {
        // Sent once per call; not cancelFlag(), which the back-press dialog's 确定 sets just before it cancels.
        if (!cancelSent.compareAndSet(false, true)) return
        isConnectingMultCaller = false
        LogFacade.info(TAG, "1v1trace cancelInvite byUser:$byUser sid:$linkSid")
        LiveSdkRepo.inviteInterconnect(linkSid, targetUid, linkSid, intArrayOf(), businessType.value, mediaType, true, "", null)
        // At once on the main thread; posted there from a worker (the float's close and the back-press
        // dialog cancel from IO). The cancelled call ends: the mic and room are left, a ringing page closes.
        MainThreadExecutor.runOnMainThread {
            linkStatus.value = LinkStatus.CANCEL
            stopChat(true)
        }
    }

    fun cancelInvite() = cancelInvite(true)

    private suspend fun takeMic() {
        val answer = LiveSdkService.takeMic(linkSid, IdGenerator.uid, mediaType, businessType.value, 0)
        withContext(Dispatchers.Main) {
            if (answer is tv.athena.livesdk.Ko.Success) {
                connectId = answer.value.connectId
                HeartBeatRepo.updateConnectId(connectId)
                callStartTime.set(System.currentTimeMillis())
                if (businessType.isVideo) faceMonitorStartTime = System.currentTimeMillis()
                ServiceHub.AxisServices.getService(IMediaStore::class.java)?.dispatch1v1LinkStatus(LinkStatus.LIVING.ordinal)
                if (businessType.isVideo) loadRemoteVideoLiveData.value = true
            } else {
                LogFacade.info(TAG, "1v1trace takeMic failed $answer")
                stopChat(true)
            }
        }
    }

    private fun inviteUserInfo() = Lpfm2ClientInterconnect.InviteUserInfo().apply {
        uid = if (isCall) IdGenerator.uid else targetUid
        sid = linkSid
    }

    override fun stopChat(finishActivity: Boolean) {
        LinkStopChatTask(false, this, finishActivity).invoke()
    }

    fun stopChat() = stopChat(true)

    /** This side hangs up. */
    override fun endLink() {
        stoppedBySelf = true
        stopChat(true)
    }

    /** This side is hanging up: 1 a man, 3 a woman. */
    fun onCloseLinkSignal(type: Int) {
        stoppedBySelf = true
        endLinkType = type
    }

    /** A connected call keeps its page for the end view, whose buttons (or a stop once ended, the back key) close it. */
    fun closeChatActivity(finish: Boolean) {
        if (finish && (!isConnected || linkStatus.value == LinkStatus.END)) finishActivityLiveData.value = true
    }

    fun clearLinkState() {
        isConnectingMultCaller = false
        cancelled.set(false)
        muted.value = false
    }

    fun operateMic(uid: Long) {
        val open = micLiveData.value != true
        LogFacade.info(TAG, "operateMic $uid open:$open")
        ThunderManager.engine?.stopLocalAudioStream(!open)
        micLiveData.value = open
        muted.value = !open
    }

    fun operateCamera(uid: Long) {
        val open = cameraOpen.value != true
        LogFacade.info(TAG, "operateCamera $uid open:$open")
        ThunderManager.engine?.stopLocalVideoStream(!open)
        cameraOpen.value = open
    }

    fun switchSpeaker() {
        val on = isSpeakerOn.value != true
        ThunderManager.engine?.enableLoudspeaker(on)
        isSpeakerOn.value = on
    }

    private var frontCamera = true

    fun switchCamera() {
        frontCamera = !frontCamera
        ThunderManager.engine?.switchFrontCamera(frontCamera)
    }

    /** The civilization reminder, once per call: the helper records that it was shown. */
    fun showCivilizationReminderIfNeeded() {
        val helper = civilizationHelper ?: return
        if (!helper.isCivilizationShown && !CommonPref.instance().getBoolean(CivilizationHelper.spKey, false)) {
            civilizationLiveData.value = true
        }
    }

    /** Who pays between this user and the other side (the end view reads it). */
    fun queryPayRelation() {
        LinkRepository.queryPayRelationForClient2(targetUid, object : IDataCallback<PayRelationClient.QueryPayRelationResp> {
            override fun onDataLoaded(result: PayRelationClient.QueryPayRelationResp) {
                LogFacade.info(TAG, "queryPayRelation $result")
                payRelation.postValue(result)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogFacade.info(TAG, "queryPayRelation failed $errorCode $desc")
            }
        })
    }

    /** The camera config has no query of its own here; it stays -1 (not fetched). */
    suspend fun queryCameraConfig() {
        LogFacade.info(TAG, "queryCameraConfig $cameraConfig")
    }

    /**
     * After a paid call: the payer whose balance (and free minutes) ran out is offered the
     * charge page.
     */
    suspend fun checkBalance(context: Context) {
        if (!isPayer()) return
        val result = LinkRepository.getOne2oneUserAccountBalance()
        val balance = (result as? Result2.Success)?.data() ?: return
        LogFacade.info(TAG, "checkBalance $context balance:${balance.accountBalance} duration:${balance.duration}")
        if (balance.accountBalance <= 0L && balance.duration <= 0L && balance.firstChargeDuration <= 0L) {
            moneyNotEnoughLiveData.postValue(true)
        }
    }

    fun release() {
        LogFacade.info(TAG, "release")
    }

    /** The call's sums once it ended: length and cost or income. */
    fun queryLiveData(sid: Long) {
        LinkRepository.getDualPayLiveData2(sid, businessType.value, businessType.value, connectId,
            object : IDataCallback<LpfExtbzPayphone.GetDualPayLiveDataResp> {
                override fun onDataLoaded(result: LpfExtbzPayphone.GetDualPayLiveDataResp) {
                    dataRespLiveData.postValue(result)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogFacade.info(TAG, "queryLiveData failed $errorCode $desc")
                }
            })
    }

    fun destroyDataSource() {
        DataSourceManager.destroy()
    }

    override fun reportLinkViolation(hasFaceTime: Long) {
        LogFacade.info(TAG, "reportLinkViolation connectId:$connectId hasFaceTime:$hasFaceTime")
    }

    fun reportFaceMonitor(duration: Long, faceTime: Int, rate: Long, targetUid: Long, boyUid: Long) {
        LogFacade.info(TAG, "reportFaceMonitor duration:$duration face:$faceTime rate:$rate target:$targetUid boy:$boyUid")
    }

    override fun addRemoteVideoStream(container: ViewGroup?) {
        container ?: return
        ThunderManager.areaViewModel.subscribeVideo(linkSid.toString(), targetUid.toString(), 0)
        ThunderManager.areaViewModel.setPreviewContainer(targetUid.toString(), container)
    }

    override fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback?) {
        extraInfoCallback = callback
        ThunderManager.engine?.setMediaExtraInfoCallback(callback)
    }

    override fun sendMediaExtraInfo(data: ByteBuffer, dataSize: Int): Int =
        ThunderManager.engine?.sendMediaExtraInfo(data, dataSize) ?: -1

    override fun clearData() {
        super.clearData()
        extraInfoCallback = null
        ThunderManager.removeThunderHandler(otherSideLeaves)
    }

    private companion object {
        const val TAG = "LinkDataSource"
        /** How long an invite waits for its answer when the server's answer names no timeout. */
        const val CALLER_WAIT_SECONDS = 30
    }
}
