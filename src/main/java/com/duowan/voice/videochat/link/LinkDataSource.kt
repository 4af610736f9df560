package com.duowan.voice.videochat.link

import axis.ServiceHub
import app.log.LogFacade
import auth.IdGenerator
import switches.FeatureSwitch
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.facemonitor.IFaceMonitorDS
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.manager.LiveSdkService
import com.dorvarex.girgir.framework.util.isTrue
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
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.repo.LiveSdkRepo
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * After waitSeconds, cancels a still-connecting multi-caller call unless a leave is already under
 * way. isFocusExit is reset either way.
 */
private suspend fun LinkDataSource.runCallerTimer(waitSeconds: Int) {
    delay(waitSeconds * 1000L)
    LogFacade.info("LinkDataSource", "1v1trace startCallerTimer() timer end, thread: ${Thread.currentThread()}")
    withContext(Dispatchers.Main) {
        if (!isInLeavingRoom && isConnectingMultCaller) {
            linkStatus.postValue(LinkStatus.CANCEL)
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

                callStartTime.getAndSet(0L)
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
 * business type, the invited side answers the invite it got (the call's sid); both then take the
 * mic of that room and the link is LIVING until one side stops it (LinkStopChatTask).
 */
class LinkDataSource : AbsDataSource(), ILinkDS {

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

    var isInLeavingRoom = false
    var isConnectingMultCaller = false
    var isFocusExit = false
    var faceMonitorStartTime = 0L
    val callStartTime = AtomicLong(0L)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var linkSid = 0L
    private var connectId = 0L
    private var stoppedBySelf = false
    private val cancelled = AtomicBoolean(false)
    private var cancelStatus = 0
    private var extraInfoCallback: IThunderMediaExtraInfoCallback? = null

    val chatParams get() = params
    val isAutoAccept get() = autoAccept2
    val playType get() = playType2
    val currentParams get() = params ?: com.duowan.voice.videochat.api.ChatParams(false, 0L, 0L, businessType)
    private val mediaType get() = if (businessType.isVideo) 2 else 1

    fun chatParams() = params

    override fun loadData() {
        linkSid = sid
        if (!isCall && autoAnswer2) acceptInvite()
    }

    override fun getLinkStatusLiveData(): LiveData<LinkStatus> = linkStatus

    override fun statusLive(): LiveData<LinkStatus> = linkStatus

    override fun connectedLive(): LiveData<Boolean> = connected

    override fun mutedLive(): LiveData<Boolean> = muted

    override fun pressBackLive(): MutableLiveData<Boolean> = pressBack

    override fun isCameraOpen(): LiveData<Boolean> = cameraOpen

    override fun getTargetUserCameraOpenData(): LiveData<Boolean> = targetCameraOpen

    override fun getUserIntimacyData(): LiveData<Long> = intimacy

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

    fun isConnected(): Boolean = connected.value == true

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
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogFacade.info(TAG, "1v1trace call no room $errorCode $desc")
                linkStatus.value = LinkStatus.CANCEL
                stopChat(true)
            }
        })
    }

    /** Invited side: accepts the invite of the call's room and takes its mic. */
    fun acceptInvite() {
        LiveSdkRepo.replyInviteInterconnect(linkSid, true, inviteUserInfo(), businessType.value, mediaType = mediaType)
        scope.launch { takeMic() }
    }

    override fun refuseInvite() {
        LiveSdkRepo.replyInviteInterconnect(linkSid, false, inviteUserInfo(), businessType.value)
    }

    override fun cancelInvite(byUser: Boolean) {
        if (!cancelled.compareAndSet(false, true)) return
        LogFacade.info(TAG, "1v1trace cancelInvite byUser:$byUser sid:$linkSid")
        LiveSdkRepo.inviteInterconnect(linkSid, targetUid, linkSid, intArrayOf(), businessType.value, mediaType, true, null, null)
        linkStatus.value = LinkStatus.CANCEL
    }

    /** The invited side accepted (or this side did): both take the room's mic and the link is LIVING. */
    private suspend fun takeMic() {
        val answer = LiveSdkService.takeMic(linkSid, IdGenerator.uid, mediaType, businessType.value, 0)
        withContext(Dispatchers.Main) {
            if (answer is tv.athena.livesdk.Ko.Success) {
                connected.value = true
                callStartTime.set(System.currentTimeMillis())
                if (businessType.isVideo) faceMonitorStartTime = System.currentTimeMillis()
                linkStatus.value = LinkStatus.LIVING
                ServiceHub.AxisServices.getService(IMediaStore::class.java)?.dispatch1v1LinkStatus(LinkStatus.LIVING.ordinal)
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

    fun closeChatActivity(finish: Boolean) {
        if (finish) finishActivityLiveData.value = true
    }

    fun clearLinkState() {
        isConnectingMultCaller = false
        cancelled.set(false)
        muted.value = false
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
    }

    private companion object {
        const val TAG = "LinkDataSource"
    }
}
