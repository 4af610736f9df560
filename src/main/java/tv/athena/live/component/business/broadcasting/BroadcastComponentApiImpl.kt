/*
 * Serves as the broadcasting API for views and other components, routing live-session requests to
 * the view model's iBroadcast, preview work to BroadcastView, and engine settings straight to
 * ThunderHandle. onCreate or setComponent must run first: it caches the view and view model,
 * subscribes to SlyBus and registers for Thunder events, and until then every call routed through
 * the view or view model quietly does nothing. Local video statistics from the engine are buffered
 * and reported to the server at set points, and the first sample of each cycle also drives the
 * push-CDN request. Publish-quality results, taken either from the report response or from a
 * server broadcast, reach the listener set in observeLivePublishQuality only while reporting is
 * switched on.
 */
package tv.athena.live.component.business.broadcasting

import android.view.ViewGroup

import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.LiveTranscoding
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderAudioPcmPlayer
import com.thunder.livesdk.ThunderEventHandler
import com.thunder.livesdk.ThunderMultiVideoViewParam
import com.thunder.livesdk.ThunderRtcConstant
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.thunder.livesdk.video.IVideoCaptureObserver
import com.yy.liveplatform.proto.nano.LpfHeartbeat
import com.yy.liveplatform.proto.nano.LpfMedia
import com.yy.mediaframework.gpuimage.custom.IGPUProcess

import java.nio.ByteBuffer

import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.SlyBus
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.IAudioFilePlayer
import tv.athena.live.api.broadcast.IAudioPcmPlayer
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.broadcast.ILivePublishQualityListener
import tv.athena.live.api.broadcast.bean.LivePublishQuality
import tv.athena.live.api.broadcast.bean.StartLiveParams
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.basesdk.thunderblotwrapper.IThunderBlotApi
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandle
import tv.athena.live.component.business.broadcasting.accessibility.audio.AudioFilePlayerImpl
import tv.athena.live.component.business.broadcasting.accessibility.audio.AudioPcmPlayerImpl
import tv.athena.live.component.business.broadcasting.repository.BroadcastRepository
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.event.ServiceBroadcastEvent
import tv.athena.service.api.MessageResponse
import tv.athena.klog.api.Logger

/**
 * @Description 业务组件的Api实现,用于供 View层或者其他组件扩展调用
 *
 */
internal class BroadcastComponentApiImpl(private val mThunderHandle: ThunderHandle)
    : AbscThunderEventListener(), IBroadcastComponentApi, IThunderBlotApi {

    /**
     * Set together by setComponent and never cleared; while null, each call routed through them is
     * skipped by the safe-call chain.
     */
    private var mBroadcastComponent: BroadcastComponent? = null
    private var mBroadcastView: BroadcastView? = null
    private var mBroadcastViewModel: BroadcastViewModel? = null
    /**
     * True between observeLivePublishQuality(true) and observeLivePublishQuality(false);
     * notifyLivePublishQuality delivers nothing while it is false, though reports are still sent.
     */
    private var mStartReportLivePublishParams = false
    private var mILivePublishQualityListener: ILivePublishQualityListener? = null
    /**
     * Created on first request by the getters below and then reused; the destroy methods do not
     * reset these fields.
     */
    private var iAudioFilePlayer: IAudioFilePlayer? = null
    private var iAudioPcmPlayer: IAudioPcmPlayer? = null
    private var TAG = "BroadcastComponentApiImpl"
    /**
     * Becomes true only when the server accepts a push-CDN request with code 0, after which
     * pushCdnReq sends nothing more; onVideoSizeChanged and onDestroy reset it.
     */
    private var hasReqPushCdn = false
    /**
     * Local record of which camera switchCamera last chose, starting as front.
     */
    private var mFrontCamera = true
    /**
     * Set by isPushToCDN(mediaType, push); while false, pushCdnReq returns at once.
     */
    private var isPushToCDN = false
    /**
     * Media type copied into the push-CDN request; when null the request's mediaType field is left
     * unset.
     */
    private var mPushCdnMediaType: Int? = null
    /**
     * Number of buffered samples at which a full report is sent and the buffer is emptied.
     */
    private var mCollectSize = 15
    /**
     * Buffer size at which the first report of a cycle and a push-CDN attempt happen; with 1, the
     * very first sample triggers both.
     */
    private var mFirstCollectPoint = 1
    /**
     * Samples collected since the last clear; the constructor argument is only an initial
     * capacity.
     */
    private var mLocalVideoStats = ArrayList<ThunderEventHandler.LocalVideoStats>(mCollectSize)

    override fun getApiKey() = IBroadcastComponentApi::class.java

    /**
     * Lifecycle entry point; only logs and hands over to setComponent.
     */
    fun onCreate(broadcastComponent: BroadcastComponent) {
        ALog.i(TAG, "onCreate ($broadcastComponent)")
        setComponent(broadcastComponent)
    }

    /**
     * Caches the component's view and view model, subscribes to SlyBus so
     * onLivePublishQualityResult receives ServiceBroadcastEvent messages, and registers as a
     * Thunder listener so onLocalVideoStats and onVideoSizeChanged are called.
     */
    fun setComponent(broadcastComponent: BroadcastComponent) {
        ALog.i(TAG, "setComponent ($broadcastComponent)")
        mBroadcastComponent = broadcastComponent
        mBroadcastView = broadcastComponent.view
        mBroadcastViewModel = broadcastComponent.viewModel
        SlyBus.subscribe(this)
        // 注册Irtc事件监听
        mThunderHandle.registerThunderEventListener(this)
    }

    /**
     * Undoes both registrations from setComponent and clears hasReqPushCdn so a later session may
     * request a CDN push again; buffered statistics and the quality listener are left as they are.
     */
    override fun onDestroy() {
        SlyBus.unSubscribe(this)
        mThunderHandle.unRegisterRtcEventListener(this)
        hasReqPushCdn = false
    }

    /**
     * The shorter overloads fill in null extend, null callback and isLeaveMediaRoom = true, all
     * ending in the four-argument version.
     */
    override fun stopLive() {
        stopLive(null, null)
    }

    override fun stopLive(callback: IDataCallback<LpfMedia.EndLiveResp>?) {
        stopLive(null, callback)
    }

    override fun stopLive(extend: String?, callback: IDataCallback<LpfMedia.EndLiveResp>?) {
        stopLive(extend, true, callback)
    }

    /**
     * The stop request goes to iBroadcast first; only when leaving the media room are the audio
     * file player and the preview view torn down as well.
     */
    override fun stopLive(extend: String?, isLeaveMediaRoom: Boolean, callback: IDataCallback<LpfMedia.EndLiveResp>?) {
        mBroadcastViewModel?.iBroadcast?.stopLive(extend, isLeaveMediaRoom, callback)
        if (isLeaveMediaRoom) {
            // 销毁 IAudioFilePlayer
            destroyAudioPlayer()
            // 销毁预览
            destroyBroadcastView()
        }
    }

    /**
     * Preview, z-order and container switching are left to BroadcastView; before setComponent they
     * do nothing.
     */
    override fun startPreview(viewGroup: ViewGroup?) {
        mBroadcastView?.startPreview(viewGroup)
    }

    /**
     * audioSourceType is required: the !! throws if it is null, but Kotlin evaluates the arguments
     * only when iBroadcast is non-null, so with no component nothing happens at all.
     */
    override fun startLive(title: String, coverUrl: String, extend: String?, liveBzType: Int,
                           callBack: IDataCallback<Int>?, audioSourceType: Int?, liveMode: Int) {
        mBroadcastViewModel?.iBroadcast?.startLive(title, coverUrl, extend,
            liveBzType, audioSourceType!!, callBack, liveMode)
    }

    /**
     * Same request with all settings packed in StartLiveParams; there is no null assertion on the
     * audio source here.
     */
    override fun startLive(startLiveParams: StartLiveParams) {
        mBroadcastViewModel?.iBroadcast?.startLive(startLiveParams)
    }

    override fun uploadCoverUrl(imagePath: String, callback: IDataCallback<String>?) {
        mBroadcastViewModel?.iBroadcast?.uploadCoverUrl(imagePath, callback)
    }

    /**
     * Flips the stored flag before calling the engine, so starting from front the first call asks
     * for the back camera and the second returns to front.
     */
    override fun switchCamera() {
        mFrontCamera = !mFrontCamera
        mThunderHandle.switchFrontCamera(mFrontCamera)
    }

    override fun registerAbsThunderEventListener(listener: AbscThunderEventListener) {
        mThunderHandle.registerThunderEventListener(listener)
    }

    override fun unRegisterAbsThunderEventListener(listener: AbscThunderEventListener) {
        mThunderHandle.unRegisterRtcEventListener(listener)
    }

    override fun unRegisterAllAbsThunderEventListener() {
        mThunderHandle.unRegisterAllRtcEventListener()
    }

    /**
     * Stops sending local video (true means stop) before stopping the camera preview itself.
     */
    override fun stopPreview() {
        ALog.i(TAG, "stopPreview()")
        mThunderHandle.stopLocalVideoStream(true)
        mThunderHandle.stopVideoPreview()
    }

    override fun setPreviewZOrderOnTop(onTop: Boolean) {
        mBroadcastView?.setPreviewZOrderOnTop(onTop)
    }

    override fun switchLocalVideoContainer(viewGroup: ViewGroup?) {
        mBroadcastView?.switchLocalVideoContainer(viewGroup)
    }

    override fun takeMic(isEnable: Boolean, mediaType: Int) {
        mBroadcastViewModel?.iBroadcast?.takeMic(isEnable, mediaType)
    }

    /**
     * The flag is inverted for the engine: isEnable = true calls stopLocalAudioStream(false); the
     * audio engine itself is not enabled or disabled here.
     */
    override fun enableAudio(isEnable: Boolean) {
        ALog.i(TAG, "enableAudioEngine,isEnable:${isEnable}")
        mThunderHandle.stopLocalAudioStream(!isEnable)
    }

    /**
     * Lazily creates the wrapper around ThunderHandle; destroyAudioPlayer does not clear the
     * field, so this returns the same object afterwards.
     */
    override fun getAudioFilePlayer(): IAudioFilePlayer? {
        if (iAudioFilePlayer == null) {
            iAudioFilePlayer = AudioFilePlayerImpl(mThunderHandle)
        }
        return iAudioFilePlayer
    }

    override fun destroyAudioPlayer() {
        iAudioFilePlayer?.destroyAudioFilePlayer()
    }

    /**
     * Same lazy pattern as getAudioFilePlayer, with the PCM player wrapper.
     */
    override fun getAudioPcmPlayer(): IAudioPcmPlayer? {
        if (iAudioPcmPlayer == null) {
            iAudioPcmPlayer = AudioPcmPlayerImpl(mThunderHandle)
        }
        return iAudioPcmPlayer
    }

    override fun destroyAudioPcmPlayer() {
        iAudioPcmPlayer?.destroyAudioFilePlayer()
    }


    /**
     * Passed to iBroadcast; the callback is non-null here, unlike most other callbacks in this
     * class.
     */
    override fun checkLivePermission(liveBzType: Int,
                                     callBack: IDataCallback<LpfMedia.CheckLivePermissionResp>) {
        mBroadcastViewModel?.iBroadcast?.checkLivePermission(liveBzType, callBack)
    }

    /**
     * Buffers one sample and reports at two points of each cycle. Trace: sample 1 gives size 1, so
     * a report with one encode entry is sent and a push-CDN attempt uses that sample; samples 2 to
     * 14 are only stored; sample 15 sends a report with 15 encode entries and empties the list, so
     * the next sample starts the cycle again at size 1.
     */
    private fun addLocalVideoStats(localVideoStats: ThunderEventHandler.LocalVideoStats, streamRoomId: String) {
        mLocalVideoStats.add(localVideoStats)
        val size = mLocalVideoStats.size
        when {
            size == mFirstCollectPoint -> {
                reportLivePublishParams(streamRoomId)
                pushCdnReq(mPushCdnMediaType, localVideoStats)
            }
            size == mCollectSize -> {
                reportLivePublishParams(streamRoomId)
                mLocalVideoStats.clear()
            }
        }
    }

    /**
     * Callers only reach this with one or fifteen buffered samples, so first() has an element.
     * Configured bitrate, frame rate, size and codec type come from the oldest sample; each
     * buffered sample adds one entry of encoded bitrate and frame size. The request is sent
     * whether or not quality observation is on.
     */
    private fun reportLivePublishParams(streamRoomId: String) {
        val configMediaParam = LpfHeartbeat.ConfigMediaParam()
        val encodeParams = ArrayList<LpfHeartbeat.EncodeMediaParam>()

        val stat = mLocalVideoStats.first()
        configMediaParam.videoBitrate = stat.configBitRate
        configMediaParam.videoFrameRate = stat.configFrameRate
        configMediaParam.videoHeight = stat.configHeight
        configMediaParam.videoWidth = stat.configWidth
        val codecType = stat.codecType
        stat.let {
            mLocalVideoStats.forEach { item ->
                val encodeMediaParam = LpfHeartbeat.EncodeMediaParam()
                encodeMediaParam.videoBitrate = item.encodedBitrate
                encodeMediaParam.videoHeight = item.encodedFrameHeight
                encodeMediaParam.videoWidth = item.encodedFrameWidth
                encodeParams.add(encodeMediaParam)
            }
        }

        val livePublishMediaParam = LpfHeartbeat.LivePublishMediaParam()
        livePublishMediaParam.configParam = configMediaParam
        livePublishMediaParam.encodeParams = encodeParams.toTypedArray()
        livePublishMediaParam.videoCodecType = codecType
        val request = LpfHeartbeat.ReportLivePublishMediaParamReq()
        request.param = livePublishMediaParam
        request.bzSid = streamRoomId
        // 开始上报主播编码推流相关质量数据
        BroadcastRepository.reportLivePublishMediaParam(request, object : ServiceUtils.SvcResultCusRetryCallBack<LpfHeartbeat.ReportLivePublishMediaParamResp>() {
            override fun get(): LpfHeartbeat.ReportLivePublishMediaParamResp {
                return LpfHeartbeat.ReportLivePublishMediaParamResp()
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG, "reportLivePublishMediaParam onMessageFail $errorCode, ${ex?.message}")
            }

            override fun onMessageSuccess(response: MessageResponse<LpfHeartbeat.ReportLivePublishMediaParamResp>) {
                ALog.i(TAG, "reportLivePublishMediaParam onMessageSuccess ${response.message.code}")
                if (response.message.code == 0) {
                    val qualityResult = response.message.qualityResult
                    if (qualityResult == null) {
                        ALog.i(TAG, "reportLivePublishMediaParam qualityResult == null")
                        return
                    }
                    notifyLivePublishQuality(streamRoomId, qualityResult)

                }
            }
        })

    }

    /**
     * Needs the current stream room id; when it is null the call returns early and neither the
     * listener nor the reporting flag changes. The topic is built from the id, e.g. room 123 gives
     * StreamRoomId_123, and is subscribed to or unsubscribed from as a string broadcast. Stopping
     * recomputes the topic from the room id at that moment.
     */
    override fun observeLivePublishQuality(startReport: Boolean, iLivePublishQualityListener: ILivePublishQualityListener?) {
        ALog.i(TAG, "observeLivePublishQuality ($startReport, $iLivePublishQualityListener)")
        val streamRoomId = mBroadcastComponent?.componentContext?.commonViewModel?.streamRoomId

        if (streamRoomId == null) {
            ALog.i(TAG, "observeLivePublishQuality failed streamRoomId == null")
            return
        }

        val roomHappyTreasureBroadcast = "StreamRoomId_$streamRoomId"
        val broadcast = HashSet<String>().apply {
            add(roomHappyTreasureBroadcast)
        }

        if (startReport) {
            this.mILivePublishQualityListener = iLivePublishQualityListener
            ServiceUtils.subscribeStrBroadcast(broadcast)
        } else {
            this.mILivePublishQualityListener = null
            ServiceUtils.unSubscribeStrBroadcast(broadcast)
        }

        mStartReportLivePublishParams = startReport
    }

    /**
     * Receives every ServiceBroadcastEvent through the SlyBinder; only those from lpfHeartbeat are
     * parsed, and unparsable data is logged and dropped.
     */
    @MessageBinding
    fun onLivePublishQualityResult(message: ServiceBroadcastEvent?) {
        if (message == null) return
        if (message.serverName == "lpfHeartbeat") {
            val result = try {
                LpfHeartbeat.LivePublishQualityResultCast.parseFrom(message.data)
            } catch (e: Exception) {
                ALog.i(TAG, "onLivePublishQualityResult parse failed ${e.message}")
                return
            }
            // With no component or room id the fallback -1 is used, so only a cast whose bzSid is
            // -1 would then pass the check below.
            val streamRoomId = mBroadcastComponent?.componentContext
                    ?.commonViewModel?.streamRoomId
                    ?: "-1"

            // 确保为当前主播主备直播间
            if (result.bzSid == streamRoomId) {
                ALog.i(TAG, "onLivePublishQualityResult $result")
                val qualityResult = result.qualityResult
                if (qualityResult == null) {
                    ALog.i(TAG, "onLivePublishQualityResult qualityResult == null")
                    return
                }
                notifyLivePublishQuality(streamRoomId, qualityResult)
            }
        }
    }

    /**
     * catonLevel maps 1 to NORMAL, 2 to WEAK, 3 to MEDIUM and 4 to HIGH; any other value such as 0
     * or 5 yields null and nothing is sent. The numeric liveUid is passed on as a string.
     */
    private fun notifyLivePublishQuality(streamRoomId: String, livePublishQualityResult: LpfHeartbeat.LivePublishQualityResult) {
        val livePublishQuality: LivePublishQuality? = when (livePublishQualityResult.catonLevel) {
            1 -> LivePublishQuality(streamRoomId, livePublishQualityResult.liveUid.toString(), LivePublishQuality.CatTonLeval.NORMAL)
            2 -> LivePublishQuality(streamRoomId, livePublishQualityResult.liveUid.toString(), LivePublishQuality.CatTonLeval.WEAK)
            3 -> LivePublishQuality(streamRoomId, livePublishQualityResult.liveUid.toString(), LivePublishQuality.CatTonLeval.MEDIUM)
            4 -> LivePublishQuality(streamRoomId, livePublishQualityResult.liveUid.toString(), LivePublishQuality.CatTonLeval.HIGH)
            else -> null
        }

        // Delivery also requires observation to be on and a listener to be set, so results
        // arriving after observeLivePublishQuality(false) are dropped.
        if (livePublishQuality != null && mStartReportLivePublishParams && mILivePublishQualityListener != null) {
            ALog.i(TAG, "notifyLivePublishQuality $livePublishQuality")
            mILivePublishQualityListener?.notifyLivePublishQuality(livePublishQuality)
        }
    }

    /**
     * Samples arriving while no stream room id is known are discarded, not buffered.
     */
    override fun onLocalVideoStats(stats: ThunderEventHandler.LocalVideoStats) {
        super.onLocalVideoStats(stats)
        val streamRoomId = mBroadcastComponent?.componentContext?.commonViewModel?.streamRoomId
        if (streamRoomId == null) return
        addLocalVideoStats(stats, streamRoomId)
    }

    /**
     * Any size change, whatever the uid, restarts the cycle: the buffer is emptied so the next
     * sample is again the first collect point, and clearing hasReqPushCdn lets that sample send a
     * new push-CDN request.
     */
    override fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
        super.onVideoSizeChanged(uid, width, height, rotation)
        mLocalVideoStats.clear()
        hasReqPushCdn = false
    }

    /**
     * Stores the switch and media type, then tries at once with the newest buffered sample; with
     * an empty buffer the attempt waits for the next first-collect sample. Turning push off sends
     * nothing to the server.
     */
    override fun isPushToCDN(mediaType: Int?, push: Boolean) {
        ALog.i(TAG, "isPushToCDN $mediaType,  $push")
        isPushToCDN = push
        mPushCdnMediaType = mediaType
        if (!mLocalVideoStats.isEmpty() ) {
            pushCdnReq(mPushCdnMediaType, mLocalVideoStats.last())
        }
    }

    /**
     * Keeps sending until one request succeeds: each call returns early while push is off or after
     * a code-0 reply. Example: if the first request fails, the next first-collect sample or
     * isPushToCDN call tries again. bzSid is the current room id and may be null.
     */
    private fun pushCdnReq(mediaType: Int?, stats: ThunderEventHandler.LocalVideoStats) {
        ALog.i(TAG, "pushCdnReq  isPushToCDN :${isPushToCDN} ; ${hasReqPushCdn}")
        if (!isPushToCDN) {
            return
        }
        if (hasReqPushCdn) {
            return
        }
        val streamPushCDNReq = LpfMedia.StreamPushCDNReq()
        streamPushCDNReq.bzSid = mBroadcastComponent?.componentContext?.commonViewModel?.streamRoomId
        if (mediaType != null) {
            streamPushCDNReq.mediaType = mediaType
        }
        ALog.i(TAG, "pushCdnReq  streamPushCDNReq")
        val configMediaParam = LpfHeartbeat.ConfigMediaParam()
        configMediaParam.videoBitrate = stats.configBitRate
        configMediaParam.videoFrameRate = stats.configFrameRate
        configMediaParam.videoWidth = stats.configWidth
        configMediaParam.videoHeight = stats.configHeight
        streamPushCDNReq.configMediaParam = configMediaParam
        streamPushCDNReq.bzSid = mBroadcastComponent?.componentContext?.commonViewModel?.streamRoomId
        BroadcastRepository.streamPushCDNReq(streamPushCDNReq, object : ServiceUtils.SvcResultCusRetryCallBack<LpfMedia.StreamPushCDNResp>() {

            override fun get(): LpfMedia.StreamPushCDNResp {
                return LpfMedia.StreamPushCDNResp()
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                Logger.info(TAG, "isPushToCDN onMessageFail $errorCode")
            }

            override fun onMessageSuccess(response: MessageResponse<LpfMedia.StreamPushCDNResp>) {
                Logger.info(TAG, "isPushToCDN onMessageSuccess ${response.message.code}")
                // Only code 0 marks the push as done; other codes leave the flag false so a later
                // attempt is made.
                if (response.message.code == 0) {
                    hasReqPushCdn = true
                }

            }
        })
    }

    /**
     * This and the following live-room requests are passed to iBroadcast unchanged; nothing is
     * sent before setComponent.
     */
    override fun changeLiveRoomType(liveBzType: Int, positionStretchType: Int, callBack: IDataCallback<LpfMedia.ChangeLiveRoomTypeResp>) {
        mBroadcastViewModel?.iBroadcast?.changeLiveRoomType(liveBzType, positionStretchType, callBack)
    }

    override fun changeLiveMediaType(mediaType: Int, callBack: IDataCallback<LpfMedia.UpdateMediaTypeResp>) {
        mBroadcastViewModel?.iBroadcast?.changeLiveMediaType(mediaType, callBack)
    }

    override fun updateMediaType(mediaType: Int, callBack: IDataCallback<LpfMedia.UpdateMediaTypeResp>) {
        mBroadcastViewModel?.iBroadcast?.updateMediaType(mediaType, callBack)
    }

    override fun switchLiveMode(sid: Long, mode: Int, businessType: Int, callBack: IDataCallback<LpfMedia.SwitchLiveModeResp>?) {
        mBroadcastViewModel?.iBroadcast?.switchLiveMode(sid, mode, businessType, callBack)
    }

    override fun editLiveInfo(sid: Long, title: String, uploadCoverUrl: String, callBack: IDataCallback<LpfMedia.EditLiveInfoResp>?) {
        mBroadcastViewModel?.iBroadcast?.editLiveInfo(sid, title, uploadCoverUrl, callBack)
    }

    override fun updateUserAudioControlStatus(sid: Long, uid: Long, op: Int, businessType: Int, callBack: IDataCallback<LpfMedia.UpdateUserAudioControlStatusResp>?) {
        mBroadcastViewModel?.iBroadcast?.updateUserAudioControlStatus(sid, uid, op, businessType, callBack)
    }

    /**
     * Also called from the four-argument stopLive when leaving the media room.
     */
    override fun destroyBroadcastView() {
        mBroadcastView?.destroyView()
    }

    /**
     * Accepts volumes 0 to 400 inclusive: e.g. 250 enables the loudspeaker, applies the volume and
     * reports true; -1 or 401 disables the loudspeaker and reports error -1 instead of just
     * rejecting the value.
     */
    override fun setLoudspeaker(volume: Int, callBack: IDataCallback<Boolean>?) {
        if (volume >= 0 && 400>=volume) {
            enableLoudspeaker(true)
            //当前SDK扬声器音量 作用于当前手机输出的音量
            setLoudSpeakerVolume(volume)
            callBack?.onDataLoaded(true)
        } else {
            enableLoudspeaker(false)
            callBack?.onDataNotAvailable(-1, "Loadspeaker is not enable")
        }
    }

    /**
     * From here to the end each override passes its arguments unchanged to ThunderHandle and
     * returns its result; none touches the state above.
     */
    override fun addPublishOriginStreamUrl(url: String): Int? {
        return mThunderHandle.addPublishOriginStreamUrl(url)
    }

    override fun addPublishTranscodingStreamUrl(taskId: String, url: String): Int? {
        return mThunderHandle.addPublishTranscodingStreamUrl(taskId, url)
    }

    override fun addSubscribe(roomId: String, uid: String): Int? {
        return mThunderHandle.addSubscribe(roomId, uid)
    }

    /**
     * Returns the engine player directly and does not cache it, unlike the wrapper from
     * getAudioFilePlayer; release it with destroyAudioFilePlayer below.
     */
    override fun createAudioFilePlayer(): ThunderAudioFilePlayer? {
        return mThunderHandle.createAudioFilePlayer()
    }

    override fun createAudioPcmPlayer(): ThunderAudioPcmPlayer? {
        return mThunderHandle.createAudioPcmPlayer()
    }

    override fun destroyAudioFilePlayer(audioFilePlayer: ThunderAudioFilePlayer) {
        return mThunderHandle.destroyAudioFilePlayer(audioFilePlayer)
    }

    override fun destroyAudioPcmPlayer(audioPcmPlayer: ThunderAudioPcmPlayer) {
        return mThunderHandle.destroyAudioPcmPlayer(audioPcmPlayer)
    }

    override fun disableAudioEngine(): Int? {
        return mThunderHandle.disableAudioEngine()
    }

    override fun disableVideoEngine(): Int? {
        return mThunderHandle.disableVideoEngine()
    }

    override fun enableAudioDataIndication(enablePlay: Boolean) {
        return mThunderHandle.enableAudioDataIndication(enablePlay)
    }

    override fun enableAudioEngine(): Int? {
        return mThunderHandle.enableAudioEngine()
    }

    override fun enableAudioPlaySpectrum(enable: Boolean) {
        return mThunderHandle.enableAudioPlaySpectrum(enable)
    }

    override fun enableAudioVolumeIndication(interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int? {
        return mThunderHandle.enableAudioVolumeIndication(interval, moreThanThd, lessThanThd, smooth)
    }

    override fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        return mThunderHandle.enableCapturePcmDataCallBack(enable, sampleRate, channel)
    }

    override fun enableCaptureVolumeIndication(interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int? {
        return mThunderHandle.enableCaptureVolumeIndication(interval, moreThanThd, lessThanThd, smooth)
    }

    override fun enableLocalVideoCapture(enable: Boolean): Int? {
        return mThunderHandle.enableLocalVideoCapture(enable)
    }

    /**
     * Also used by setLoudspeaker, which calls this before setting the volume.
     */
    override fun enableLoudspeaker(enabled: Boolean): Int {
        return mThunderHandle.enableLoudspeaker(enabled)
    }

    override fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        return mThunderHandle.enableRenderPcmDataCallBack(enable, sampleRate, channel)
    }

    override fun enableVideoEngine(): Int? {
        return mThunderHandle.enableVideoEngine()
    }

    override fun isLoudspeakerEnabled(): Boolean {
        return mThunderHandle.isLoudspeakerEnabled()
    }

    override fun registerVideoCaptureFrameObserver(observer: IVideoCaptureObserver): Int {
        return mThunderHandle.registerVideoCaptureFrameObserver(observer)
    }

    override fun registerVideoCaptureFrameObserver_2(observer: IVideoCaptureObserver?): Int? {
        return mThunderHandle.registerVideoCaptureFrameObserver_2(observer)
    }

    override fun registerVideoCaptureTextureObserver(observer: IGPUProcess): Int {
        return mThunderHandle.registerVideoCaptureTextureObserver(observer)
    }

    override fun registerVideoCaptureTextureObserver_2(observer: IGPUProcess?): Int? {
        return mThunderHandle.registerVideoCaptureTextureObserver_2(observer)
    }

    override fun removeLiveTranscodingTask(taskId: String): Int? {
        return mThunderHandle.removeLiveTranscodingTask(taskId)
    }

    override fun removePublishOriginStreamUrl(url: String): Int? {
        return mThunderHandle.removePublishOriginStreamUrl(url)
    }

    override fun removeSubscribe(roomId: String, uid: String): Int? {
        return mThunderHandle.removeSubscribe(roomId, uid)
    }

    /**
     * dataLen is passed as given; it is not checked against the buffer's remaining bytes here.
     */
    override fun sendMediaExtraInfo(data: ByteBuffer, dataLen: Int): Int {
        return mThunderHandle.sendMediaExtraInfo(data, dataLen)
    }

    override fun sendUserAppMsgData(msgData: ByteArray): Int? {
        return mThunderHandle.sendUserAppMsgData(msgData)
    }

    override fun setArea(area: Int): Int? {
        return mThunderHandle.setArea(area)
    }

    override fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int): Int? {
        return mThunderHandle.setAudioConfig(profile, commutMode, scenarioMode)
    }

    override fun setAudioSourceType(mode: Int) {
        return mThunderHandle.setAudioSourceType(mode)
    }

    override fun setAudioVolumeIndication(interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int? {
        return mThunderHandle.setAudioVolumeIndication(interval, moreThanThd, lessThanThd, smooth)
    }

    override fun setCompressorParam(param: ThunderRtcConstant.CompressorParam): Int? {
        return mThunderHandle.setCompressorParam(param)
    }

    override fun setEnableCompressor(enabled: Boolean): Int? {
        return mThunderHandle.setEnableCompressor(enabled)
    }

    override fun setEnableEqualizer(enabled: Boolean): Int? {
        return mThunderHandle.setEnableEqualizer(enabled)
    }

    override fun setEnableLimiter(enabled: Boolean): Int? {
        return mThunderHandle.setEnableLimiter(enabled)
    }

    override fun setEnableReverb(enabled: Boolean): Int? {
        return mThunderHandle.setEnableReverb(enabled)
    }

    override fun setEqGains(gains: IntArray): Int? {
        return mThunderHandle.setEqGains(gains)
    }

    override fun setExternalAudioProcessor(eap: Long) {
        return mThunderHandle.setExternalAudioProcessor(eap)
    }

    override fun setLimiterParam(param: ThunderRtcConstant.LimterParam): Int? {
        return mThunderHandle.setLimiterParam(param)
    }

    override fun setLiveTranscodingTask(taskId: String, transcoding: LiveTranscoding): Int? {
        return mThunderHandle.setLiveTranscodingTask(taskId, transcoding)
    }

    override fun setLocalCanvasScaleMode(mode: Int): Int? {
        return mThunderHandle.setLocalCanvasScaleMode(mode)
    }

    override fun setLocalVideoCanvas(localThunderVideoCanvas: ThunderVideoCanvas): Int? {
        return mThunderHandle.setLocalVideoCanvas(localThunderVideoCanvas)
    }

    override fun setLocalVideoMirrorMode(mode: Int): Int? {
        return mThunderHandle.setLocalVideoMirrorMode(mode)
    }

    /**
     * setLoudspeaker calls this only after its 0 to 400 range check; called directly, no range is
     * checked.
     */
    override fun setLoudSpeakerVolume(volume: Int): Int {
        return mThunderHandle.setLoudSpeakerVolume(volume)
    }

    override fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback?): Int {
        return mThunderHandle.setMediaExtraInfoCallback(callback)
    }

    override fun setMediaMode(mode: Int): Int? {
        return mThunderHandle.setMediaMode(mode)
    }

    override fun setMicVolume(volume: Int): Int? {
        return mThunderHandle.setMicVolume(volume)
    }

    override fun setMultiVideoViewLayout(params: ThunderMultiVideoViewParam) {
        return mThunderHandle.setMultiVideoViewLayout(params)
    }

    override fun setParameters(options: String): Int? {
        return mThunderHandle.setParameters(options)
    }

    override fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int? {
        return mThunderHandle.setRemoteCanvasScaleMode(uid, mode)
    }

    override fun setRemotePlayType(playType: Int) {
        return mThunderHandle.setRemotePlayType(playType)
    }

    override fun setRemoteVideoCanvas(remoteView: ThunderVideoCanvas): Int? {
        return mThunderHandle.setRemoteVideoCanvas(remoteView)
    }

    override fun setReverbExParameter(param: ThunderRtcConstant.ReverbExParameter): Int? {
        return mThunderHandle.setReverbExParameter(param)
    }

    /**
     * Kept for callers of the two-argument form; the deprecation message points to setMediaMode
     * and setRoomMode instead.
     */
    @Deprecated("该方法通过 请使用setMediaMode和setRoomMode接口 联合实现")
    override fun setRoomConfig(profile: Int, channelProfile: Int): Int? {
        return mThunderHandle.setRoomConfig(profile, channelProfile)
    }

    override fun setRoomMode(mode: Int) {
        return mThunderHandle.setRoomMode(mode)
    }

    override fun setSceneId(sceneId: Long) {
        return mThunderHandle.setSceneId(sceneId)
    }

    override fun setUse64bitUid(is64bitUid: Boolean): Int? {
        return mThunderHandle.setUse64bitUid(is64bitUid)
    }

    override fun setVideoCaptureOrientation(orientation: Int): Int {
        return mThunderHandle.setVideoCaptureOrientation(orientation)
    }

    override fun setVideoEncoderConfig(yyVideoConfig: ThunderVideoEncoderConfiguration): Int? {
        return mThunderHandle.setVideoEncoderConfig(yyVideoConfig)
    }

    override fun setVoiceChanger(mode: Int): Int? {
        return mThunderHandle.setVoiceChanger(mode)
    }

    override fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean {
        return mThunderHandle.startAudioSaver(fileName, saverMode, fileMode)
    }

    /**
     * startVideoPreview and stopVideoPreview do not touch BroadcastView; stopPreview above
     * combines stopVideoPreview with stopping the local video stream.
     */
    override fun startVideoPreview(): Int? {
        return mThunderHandle.startVideoPreview()
    }

    override fun stopAllRemoteAudioStreams(stop: Boolean): Int? {
        return mThunderHandle.stopAllRemoteAudioStreams(stop)
    }

    override fun stopAllRemoteVideoStreams(stop: Boolean): Int? {
        return mThunderHandle.stopAllRemoteVideoStreams(stop)
    }

    override fun stopAudioSaver(): Boolean {
        return mThunderHandle.stopAudioSaver()
    }

    /**
     * enableAudio above calls this with the inverted flag; here stop = true means stop sending.
     */
    override fun stopLocalAudioStream(stop: Boolean): Int? {
        return mThunderHandle.stopLocalAudioStream(stop)
    }

    override fun stopLocalVideoStream(stop: Boolean): Int? {
        return mThunderHandle.stopLocalVideoStream(stop)
    }

    override fun stopRemoteAudioStream(uid: String, stop: Boolean): Int? {
        return mThunderHandle.stopRemoteAudioStream(uid, stop)
    }

    override fun stopRemoteVideoStream(uid: String, stop: Boolean): Int? {
        return mThunderHandle.stopRemoteVideoStream(uid, stop)
    }

    override fun stopVideoPreview(): Int? {
        return mThunderHandle.stopVideoPreview()
    }

    /**
     * Unlike switchCamera, this does not update mFrontCamera, so a later switchCamera toggles from
     * the stored flag rather than from this choice.
     */
    override fun switchFrontCamera(bFront: Boolean): Int? {
        return mThunderHandle.switchFrontCamera(bFront)
    }

    override fun updateToken(token: ByteArray): Int? {
        return mThunderHandle.updateToken(token)
    }
}
