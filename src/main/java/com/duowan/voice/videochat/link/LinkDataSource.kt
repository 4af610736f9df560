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

private class StopChatTask(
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
            ThunderManager.videoController.removeVideo(sid.toString(), targetUid.toString())
            val businessType = chatParams()?.businessType ?: BusinessType.AUDIO_1V1
            val bType = businessType.value
            val lSid = IdGenerator.lastSid
            // A business type of 0 is reported as invalid, but closing the mic still goes ahead.
            if (bType == 0) {
                ServiceHub.AxisServices.suspendAxisService<IReportCode>()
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
                ServiceHub.AxisServices.suspendAxisService<IMediaStore>()
                    ?.dispatchLeaveRoom()
                ServiceHub.AxisServices.suspendAxisService<IMediaStore>()
                    ?.dispatch1v1LinkStatus(LinkStatus.END.ordinal)
                if (!currentParams.isVideo && FeatureSwitch.isEnabled) {
                    reportLinkViolation(0)
                }
                if (!FeatureSwitch.isEnabled && currentParams.isVideo) {
                    kotlin.runCatching {
                        if (faceMonitorStartTime != 0L) {
                            val duration =
                                (System.currentTimeMillis() - faceMonitorStartTime) / 1000
                            val faceTime = getDataSourceIfResumed(IFaceMonitorDS::class.java)
                                ?.femaleFaceCnt ?: 0
                            LogFacade.info("LinkDataSource", "女户有人脸:$faceTime")
                            // Percentage of seconds without a face, e.g. 100 s with 80 face counts
                            // gives 20.
                            val rate = (duration - faceTime) * 100 / duration
                            val boyUid =
                                if (selfStopChat()) IdGenerator.lastSid else targetUid
                            reportFaceMonitor(duration, faceTime, rate, targetUid, boyUid)
                        }
                    }

                }

                callStartTime.getAndSet(0L)
            }
            scope.launch(Dispatchers.IO) {
                // Captured before leaving so queryLiveData uses the sid this call left.
                val currentSid = sid
                if (linkStatus.value == LinkStatus.END && FeatureSwitch.isEnabled) {
                    LinkRepository.instance.getOne2oneUserAccountBalance()
                }
                withContext(Dispatchers.Main) {
                    LogFacade.info(
                        "LinkDataSource",
                        "1v1trace leaveCurrentRoom getLiveDataResp isConnected: ${isConnected()}"
                    )
                    // Uses the last sid when it is non-zero and valid, otherwise a freshly
                    // generated one.
                    LiveSdkService.leaveRoom((if (IdGenerator.lastSid != 0L && IdGenerator.isSidValid()) {
                        IdGenerator.lastSid
                    } else {
                        IdGenerator.generator.next()
                    }), sid)
                    if (isConnected()) {
                        queryLiveData(currentSid)
                    }
                    LogFacade.info("LinkDataSource", "1v1trace leaveCurrentRoom leaveRoom complete")
                    if (!isConnected()) {
                        destroyDataSource()
                    }
                    ServiceHub.AxisServices.suspendAxisService<IVideoChatService>()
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
