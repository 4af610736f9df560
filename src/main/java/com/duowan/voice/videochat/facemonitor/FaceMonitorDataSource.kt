/*
 * Turns local face-detection frames into small protobuf messages that are sent to the peer as
 * media extra info while the call is LIVING. It reads the peer's messages back to update
 * targetHasFace, count the peer's face frames and note whether the peer raised a face prompt. The
 * call timer from IRevenueDS drives checks that set reportTriggerData when thresholds from remote
 * config are reached. selfFaceDetectResult is shared between the timer and the sender: the timer
 * writes a report code, and the next send carries it and clears it. initFaceMonitor registers
 * every callback and observer, and clearData removes them again.
 */
package com.duowan.voice.videochat.facemonitor

import androidx.lifecycle.Observer

import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.base.AbsDataSource
import com.duowan.voice.videochat.facemask.IFaceMaskDS
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.duowan.voice.videochat.utils.isVideoPlayType
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.google.gson.annotations.SerializedName
import com.google.protobuf.nano.MessageNano
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderEventHandler

import axis.ServiceHub
import app.log.LogFacade
import switches.FeatureSwitch

import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.FaceDetectionResult

/**
 * Serves as the face-frame observer, the media extra info callback and the face monitor data
 * source at once, so one instance holds both what this side sends and what the peer sent.
 */
@Suppress("UNCHECKED_CAST")
class FaceMonitorDataSource : AbsDataSource(), IFaceMonitorDS, Observer<FaceDetectionResult>,
    IThunderMediaExtraInfoCallback {

    companion object {

        private const val TAG = "FaceMonitorDataSource"
    }

    /**
     * 是否已经触发过
     */
    private var triggerReported = false

    /**
     * 本端检测到人脸并发送出去的次数
     */
    private var femaleFaceCount = 0

    /**
     * Elapsed call second of the latest sent frame that had a face; the continuous-no-face rule
     * measures from here, and clearData puts it back to 0.
     */
    private var lastHasFaceSecond = 0

    /**
     * Set from outside; none of the timer prompts can fire while it is false.
     */
    var cameraOpen = false

    /**
     * Whole seconds of call time: startLiveTimeData milliseconds divided by 1000, so 12500 ms
     * gives 12.
     */
    var currentLiveTime = 0
        private set

    /**
     * Counts peer messages with hasFace 1; on END it is passed to reportLinkViolation.
     */
    private var hasFaceTime = 0

    /**
     * Wall-clock milliseconds of the last frame that passed the throttle and status checks in
     * onChanged.
     */
    private var lastSendTime = 0L

    /**
     * One message object reused for every send, so a report code set by the timer rides along with
     * the next frame.
     */
    private val selfFaceDetectResult = GirgirLiveplay.FaceDetectResult()

    //对端是否检测到人脸 true为存在
    var targetHasFace: SafeLiveData<Boolean> = SafeLiveData()
        private set

    var remoteUid: Int = -1

    /**
     * 发送的时间间隔 ms
     */
    private var sendIntervalMs = 1000

    /**
     * 是否检测女方的人脸
     */
    private var detectFemaleFace = true

    /**
     * Thresholds in seconds, left at -1 unless initFaceMonitor finds the config.
     */
    private var secondsAfterConnect = -1
    private var secondsContinuouslyNoFace = -1
    private var secondsNoFaceAfterCloseTips = -1
    //从开始通话到可以触发举报入口的时长
    private var showReportDuration = -1

    //本端触发露脸提示
    var reportTriggerData: SafeLiveData<Boolean> = SafeLiveData()
        private set

    /**
     * Filled when the link turns LIVING, formatted as year/month/day hour:minute:second.
     */
    var startTimeText: String = ""

    private var endTimeText: String = ""

    /**
     * Becomes 0 when linkDS is null at the time the link turns LIVING.
     */
    private var inviterUid = -1L

    /**
     * 从通话开始计时器
     */
    private val startLiveTimeObserver = Observer<Long> {
        onStartLiveTimeChanged(it)
    }

    /**
     * The timestamp is force-unwrapped, so a null value throws. Each rule compares with ==, so it
     * fires only on the exact second. If a tick is skipped, that rule does not fire for that gap.
     */
    private fun onStartLiveTimeChanged(it: Long?) {
        currentLiveTime = (it!! / 1000).toInt()
        if (FeatureSwitch.isMale()) {
            return
        }
        // During face-mask time on video play types, every prompt check is skipped. For play type
        // 2, a toast is shown once, at second 10.
        if (isVideoPlayType(playType2)) {
            val dfm = dataSource(IFaceMaskDS::class.java)
            if (BooleanUtils.isTrue(dfm?.isInFaceMaskTime())) {
                LogFacade.debug(TAG, "in face mask time, return")
                if (playType2 == 2 && currentLiveTime == 10) {
                    ToastUtils.showShortToast(AppContextHolder.resourceHelper.getString(R.string.free_video_chat_face_masked_tips))
                }
                return
            }
        }
        LogFacade.info(TAG, "currentLiveTime $currentLiveTime isCameraOpen:$cameraOpen")
        if (cameraOpen && detectFemaleFace) {
            //视频开始后的第secondsAfterConnect秒还没有检测到过人脸，提示女户露脸
            if (currentLiveTime == secondsAfterConnect) {
                LogFacade.info(
                    TAG,
                    "视频的第" + secondsAfterConnect + " 秒, " + selfFaceDetectResult.hasFace
                )
                // Fires only when the most recently sent frame reported no face (-1).
                if (-1 == selfFaceDetectResult.hasFace) {
                    LogFacade.info(
                        TAG,
                        "第" + secondsAfterConnect + "没有检测到人脸，提示女户露脸"
                    )
                    // Report codes 1, 2 and 3 tell which rule fired; the receiving side treats any
                    // of them as a trigger.
                    selfFaceDetectResult.report = 1
                    reportTriggerData.value = true
                }
            }
            //视频期间连续n秒没有人脸，提示女户露脸
            if (currentLiveTime - lastHasFaceSecond == secondsContinuouslyNoFace) {
                LogFacade.info(
                    TAG,
                    "视频期间连续" + secondsContinuouslyNoFace + "秒没有人脸，提示女户露脸，currentLiveTime:$currentLiveTime, lastHasFaceSecond:$lastHasFaceSecond"
                )
                selfFaceDetectResult.report = 2
                reportTriggerData.value = true
            }
            //关闭露脸提示 n秒之后 还没有人脸出现，再次提示
            if (currentLiveTime - remoteUid == secondsNoFaceAfterCloseTips && remoteUid >= lastHasFaceSecond) {
                LogFacade.info(
                    TAG,
                    "关闭露脸提示后连续" + secondsContinuouslyNoFace + "秒没有人脸，提示女户露脸"
                )
                selfFaceDetectResult.report = 3
                reportTriggerData.value = true
            }
        }
    }


    private val linkStatusObserver = Observer<LinkStatus> {
        onLinkStatusChanged(it)
    }

    /**
     * Registered only when FeatureSwitch.isMale() is true. It records the call start time and the
     * inviter on LIVING, and sends the peer face count on END.
     */
    private fun onLinkStatusChanged(it: LinkStatus?) {
        if (null == it) {
            return
        }
        when (it) {
            LinkStatus.LIVING -> {
                val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                startTimeText = sdf.format(Date(System.currentTimeMillis()))
                inviterUid = linkDS?.currentInviterUid() ?: 0L
                LogFacade.info(TAG, "current inviterUId:$inviterUid")
            }
            LinkStatus.END -> {
                // The face count is reported only if the link had actually connected.
                if (dataSource(ILinkDS::class.java)?.hasConnected() == true) {
                    linkDS?.reportLinkViolation(hasFaceTime.toLong())
                }
            }
            else -> {

            }
        }
    }

    /**
     * Resets the per-call face state and sets targetHasFace back to true. It then unregisters the
     * face-frame observer, the extra info callback and both LiveData observers.
     */
    override fun clearData() {
        super.clearData()
        LogFacade.info(TAG, "clearData")
        hasFaceTime = 0
        triggerReported = false
        lastHasFaceSecond = 0
        targetHasFace.value = true
        ServiceHub.AxisServices.getService(IVideoEffectService::class.java)?.removeObserveFaceFrameData(this)
        dataSource(ILinkDS::class.java)?.setMediaExtraInfoCallback(null)
        removeObservers()
    }

    /**
     * Compares elapsed call seconds (0 when no timer value exists) with the configured threshold.
     * For example, 45000 ms gives 45, which with a threshold of 60 returns true.
     */
    override val shouldReportDurationTooShort: Boolean
        get() {
            val duration = (dataSource(IRevenueDS::class.java)?.startLiveTimeData?.value ?: 0L) / 1000
            LogFacade.info(TAG, "通话时长:$duration 应该自动弹出举报的时长:$showReportDuration")
            return duration < showReportDuration
        }

    override val targetHasFaceData: SafeLiveData<Boolean>
        get() = targetHasFace

    /**
     * 对端是否已经触发过露脸提示
     */
    override fun hasTriggerReport(): Boolean {
        LogFacade.info(TAG, "hasTriggerReport: $triggerReported")
        return triggerReported
    }

    @DontProguardClass
    data class FaceMonitorTipsTriggerConfig(
        //人脸检测数据的发送时间间隔 以ms为单位
        var sendInterval: Int,
        //是否需要检测女方的人脸
        var detectFemaleFace: Boolean,
        //匹配成功多少秒之后 可以触发举报
        var secondsAfterConnect: Int,
        //视频期间连续检测到没有人脸多少秒 主动触发举报
        var secondsContinuouslyNoFace: Int,
        //关闭举报对话框 s秒 之后 还是检测不到人脸 视为连续没有人脸 主动触发举报
        var secondsContinuouslyNoFaceAfterCloseTips: Int,
        //举报信息是女方没有露脸，要自动弹出举报 的通话时长时间 S
        var showReportDuration: Int,
        var showFaceTips: String,
        //举报框的标题
        var reportTitle: String,
        //举报成功之后的提示语
        var reportSuccessTips: String,
        var reportItems: List<ReportItem>,
        @SerializedName("reportType") var reportType: String = ""
        )

    @DontProguardClass
    data class ReportItem(
        var isSelected: Boolean,
        var desc: String
        ) {

    }

    /**
     * Parses the buffer's whole backing array. Only messages whose userId equals targetUid as a
     * string change state. Example: three messages with hasFace 1 from the target raise
     * hasFaceTime by 3.
     */
    override fun onRecvMediaExtraInfo(userId: String?, data: ByteBuffer?, dataSize: Int) {
        data?.let {
            val info = GirgirLiveplay.FaceDetectResult.parseFrom(it.array())
            if (userId == targetUid.toString()) {
                targetHasFace.value = info.hasFace == 1
                if (info.hasFace == 1) {
                    hasFaceTime++
                    LogFacade.debug(TAG, "onRecvMediaExtraInfo hasFaceTime:$hasFaceTime currentSecond:$currentLiveTime")
                }
                LogFacade.info(TAG, "targetHasFace.value:${targetHasFace.value} ")
                val report = info.report
                // Once any report code arrives, triggerReported stays true until clearData.
                if (report == 1 || report == 2 || report == 3) {
                    LogFacade.info(TAG, "对面女户触发了露脸提示 ${report}")
                    triggerReported = true
                }

            }
        }
    }

    override fun onRecvMixAudioInfo(userId: String?, streamsList: ArrayList<ThunderEventHandler.MixAudioInfo>?) {

    }

    override fun onSendMediaExtraInfoFailedStatus(status: Int) {
        LogFacade.info(TAG, "onSendMediaExtraInfoFailedStatus status = $status")
    }

    override fun onRecvMixVideoInfo(userId: String?, streamsList: ArrayList<ThunderEventHandler.MixVideoInfo>?) {

    }

    /**
     * Registers this instance as the extra info callback before loading config. It then subscribes
     * to face frames and the link status according to the side and play type, and finally to the
     * call timer. observeForever is used, so clearData or removeObservers has to undo it.
     */
    fun initFaceMonitor() {
        LogFacade.info(TAG, "initFaceMonitor isMale = ${FeatureSwitch.isMale()}")
        dataSource(ILinkDS::class.java)?.setMediaExtraInfoCallback(this)
        //此处是需要检测女方的
        val config = AppConfigV2.getValue(AppConfigKey.FACE_MONITOR_TRIGGER_CONFIG, FaceMonitorTipsTriggerConfig::class.java)
        // Without a config, the thresholds keep -1, detection stays on and the send interval stays
        // 1000 ms.
        config?.let {
            secondsAfterConnect = it.secondsAfterConnect
            secondsContinuouslyNoFace = it.secondsContinuouslyNoFace
            secondsNoFaceAfterCloseTips = it.secondsContinuouslyNoFaceAfterCloseTips
            showReportDuration = it.showReportDuration
            detectFemaleFace = it.detectFemaleFace
            sendIntervalMs = it.sendInterval
        }
        if (!FeatureSwitch.isMale()) {
            // Face frames are observed only when FeatureSwitch.isMale() is false and either the
            // play type is a video one or detectFemaleFace is set.
            if (isVideoPlayType(playType2) || detectFemaleFace) {
                LogFacade.info(TAG, "observeFaceFrameData playType:$playType2 config:$detectFemaleFace")
                ServiceHub.AxisServices.getService(IVideoEffectService::class.java)?.observeFaceFrameData(this)
            }
        }
        if (FeatureSwitch.isMale()) {
            dataSource(ILinkDS::class.java)?.linkStatusLiveData?.observeForever(linkStatusObserver)
        } else {
            LogFacade.info(TAG, "detectFemaleFace:$detectFemaleFace sendInterval: $sendIntervalMs")
            LogFacade.info(TAG, "config: $secondsAfterConnect, $secondsContinuouslyNoFace, $secondsNoFaceAfterCloseTips")
        }
        // The timer observer is added on both sides; onStartLiveTimeChanged itself returns early
        // when FeatureSwitch.isMale() is true.
        dataSource(IRevenueDS::class.java)?.startLiveTimeData?.observeForever(startLiveTimeObserver)
    }

    /**
     * Removing an observer that was never added has no effect on LiveData, so this can run on
     * either side.
     */
    fun removeObservers() {
        dataSource(IRevenueDS::class.java)?.startLiveTimeData?.removeObserver(startLiveTimeObserver)
        dataSource(ILinkDS::class.java)?.linkStatusLiveData?.removeObserver(linkStatusObserver)
    }

    /**
     * 发送当前是否有人脸数据出去
     * 发送时间间隔未达到设置时间 即使有人脸数据 也不发送
     */
    override fun onChanged(p0: FaceDetectionResult?) {
        // For non-video play types, frames arriving within sendIntervalMs of the last send are
        // dropped. For example, with an interval of 1000, a last send at 5000 and a frame at 5600,
        // the frame is dropped. Video play types send every frame.
        val currentTime = System.currentTimeMillis()
        var hasFace = p0?.faceType == FaceDetectionResult.FaceType.SINGLE || p0?.faceType == FaceDetectionResult.FaceType.MULTI
        if (!isVideoPlayType(playType2) && currentTime - lastSendTime < sendIntervalMs) {
            LogFacade.info(TAG, "send too frequently:$hasFace")
            return
        }
        val dataSource = dataSource(ILinkDS::class.java)
        val liveLinkStatus = dataSource?.linkStatusLiveData
        val status = if (dataSource != null && liveLinkStatus != null) {
            liveLinkStatus.value
        } else {
            null
        }
        // Nothing is sent unless the link is LIVING. lastSendTime is updated only after this
        // check, so dropped frames do not restart the throttle.
        if (status != LinkStatus.LIVING) {
            return
        }
        lastSendTime = currentTime
        // A null result sends nothing but still counts as a send for the throttle.
        p0?.let {
            when {
                it.faceType == FaceDetectionResult.FaceType.SINGLE || it.faceType == FaceDetectionResult.FaceType.MULTI -> {
                    selfFaceDetectResult.hasFace = 1
                    lastHasFaceSecond = currentLiveTime
                    val bytes = MessageNano.toByteArray(selfFaceDetectResult)
                    val data = ByteBuffer.wrap(bytes)
                    // Counts frames that were sent with a face; getFemaleFaceCnt returns it.
                    femaleFaceCount++
                    val result = dataSource(ILinkDS::class.java)?.sendMediaExtraInfo(data, bytes.size)
                    LogFacade.info(TAG, "sendMediaExtraInfoResult with hasFace = ${selfFaceDetectResult.hasFace} report = ${selfFaceDetectResult.report} status = $result")
                }
                else -> {
                    //未检测到人脸
                    selfFaceDetectResult.hasFace = -1
                    val bytes = MessageNano.toByteArray(selfFaceDetectResult)
                    val data = ByteBuffer.wrap(bytes)
                    val result = dataSource(ILinkDS::class.java)?.sendMediaExtraInfo(data, bytes.size)
                    LogFacade.info(TAG, "sendMediaExtraInfoResult with hasFace = ${selfFaceDetectResult.hasFace} report = ${selfFaceDetectResult.report} status = $result")
                }
            }
            // Clearing the code after sending means each prompt is reported to the peer in one
            // message only.
            selfFaceDetectResult.report = 0
        }
    }

    /**
     * 获取到女户露脸的次数
     */
    override fun getFemaleFaceCnt(): Int {
        return femaleFaceCount
    }
}
