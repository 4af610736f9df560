/*
 * Holds one process-wide ThunderEngine and drives room joins, local audio/video publishing and the
 * local camera preview around it. The engine is created lazily by ensureEngine or initEngine,
 * which pass it eventHandler and the main looper. eventHandler then moves liveStatus through Idle,
 * JoinRoom and InRoom, settles the pending join callback, emits join and remote-video events on
 * SharedFlows, and passes remote audio, video and offline events to every registered
 * ThunderEventHandler. A usual order is joinRoom, then startPublishStream and startPreview, then
 * stopPublishStream and leaveRoom. Methods that reach the engine through engine?. do nothing while
 * no engine exists.
 */
package com.duowan.voice.zeus

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import com.duowan.voice.zeus.manager.EngineManager
import com.duowan.voice.zeus.manager.ThunderVideoManager
import com.duowan.voice.zeus.thunder.LiveSdkManager
import com.duowan.voice.zeus.thunder.ThunderEventAdapter
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.store.IMediaStore
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.thunder.livesdk.ThunderEngine
import com.thunder.livesdk.ThunderEventHandler
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.video.IVideoCaptureObserver
import com.thunder.livesdk.video.ThunderPreviewView
import com.yy.mediaframework.gpuimage.custom.IGPUProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import axis.ServiceHub
import log.LogUtil
import auth.UserSession
import kotlin.coroutines.resume
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.livesdk.LiveSdk

/**
 * 雷神的音视频管理
 *
 */
@SuppressLint("StaticFieldLeak")
object ThunderManager {
    private val TAG = "ThunderManager"

    /**
     * The property's JVM accessors are renamed to engineValue because the explicit getEngine()
     * below would otherwise have the same JVM signature as the property getter.
     */
    @get:JvmName("engineValue") @set:JvmName("engineValue")
    var engine: ThunderEngine? = null
    fun getEngine(): ThunderEngine? = engine
    /**
     * Built once in initEngine around the new engine and never replaced afterwards.
     */
    var engineManager: EngineManager? = null
        private set
    /**
     * One preview view is reused across containers: startPreview creates it the first time, and
     * destroyView drops it.
     */
    private var previewView: ThunderPreviewView? = null
    /**
     * The ViewGroup now holding the preview; startPreview returns early when asked for this same
     * group again.
     */
    var previewContainer: ViewGroup? = null
        private set

    /**
     * Pending join listener: notifyJoinResult and leaveRoom clear it, but a successful join leaves
     * it set.
     */
    private var joinCallback: IJoinRoomCallback? = null
    private var joinResultReceived = false

    /**
     * Idle → JoinRoom (joinRoomWithCallback) → InRoom (onJoinRoomSuccess); errors and leaveRoom
     * return it to Idle.
     */
    private var liveStatus: LiveStatus = LiveStatus.IdleStatus
    val areaViewModel by lazy { ThunderVideoManager() }
    /**
     * Created on first use and never cancelled; flow emissions and view work run on it on the main
     * thread.
     */
    private val mainScope by lazy { CoroutineScope(Dispatchers.Main) }

    /**
     * Empty means no extra origin-stream URL is being published.
     */
    private var publishRtmpUrl = ""

    /**
     * Listeners that receive remote audio/video play and stop events and user-offline events;
     * addThunderHandler keeps each handler in here at most once.
     */
    private val thunderHandlers: MutableList<ThunderEventHandler> = ArrayList()

    /**
     * Receives every engine event; initEngine passes it to ThunderEngine.createWithLoop together
     * with the main looper.
     */
    private val eventHandler = object : ThunderEventAdapter() {
        override fun onError(err: Int) {
            super.onError(err)
            LogUtil.info(TAG, "onError $err")

            // 更新加入房间的状态
            if (liveStatus == LiveStatus.JoinRoomStatus) {
                notifyJoinResult(err)
            }

            liveStatus = LiveStatus.IdleStatus
        }

        // Reports 0 only while a join is pending; in every case the status becomes InRoom and the
        // room/uid pair is emitted.
        override fun onJoinRoomSuccess(room: String, uid: String, elaspe: Int) {
            if (liveStatus == LiveStatus.JoinRoomStatus) {
                notifyJoinRoomSuccess(room, uid)
            }

            LogUtil.info(TAG, "onJoinRoomSuccess, uid = ${uid}, room = $room ${liveStatus}")
            liveStatus = LiveStatus.InRoomStatus
            onJoinRoomSuccessFlow(room, uid)
        }

        override fun onLeaveRoom(status: ThunderEventHandler.RoomStats?) {
            LogUtil.info(TAG, "onLeaveRoom status = ${status.toString()}")
            // Keeps JoinRoom intact: joinRoomWithCallback leaves the old room right before
            // joining, and the late leave event must not undo the new join state.
            if (liveStatus != LiveStatus.JoinRoomStatus) {
                liveStatus = LiveStatus.IdleStatus
            }
            super.onLeaveRoom(status)
        }

        override fun onNetworkQuality(userId: String?, txQuality: Int, rxQuality: Int) {
            super.onNetworkQuality(userId, txQuality, rxQuality)
            LogUtil.debug(
                "ThunderXManager",
                "onNetworkQuality [txQuality : $txQuality] [rxQuality : $rxQuality]"
            )
            // Network quality goes to ZeusHelper only, not to the registered handlers.
            ZeusHelper.onNetworkQuality(userId, txQuality, rxQuality)
        }

        override fun onRemoteAudioPlay(uid: String?, elapsed: Int) {
            LogUtil.info(TAG, "onRemoteAudioPlay, uid = ${uid}, elapsed = $elapsed.")

            for (callback in thunderHandlers) {
                callback.onRemoteAudioPlay(uid, elapsed)
            }
        }

        override fun onRemoteAudioStopped(uid: String, stop: Boolean) {
            LogUtil.info(TAG, "onRemoteAudioStopped, uid = ${uid}, stop = $stop")
            for (callback in thunderHandlers) {
                callback.onRemoteAudioStopped(uid, stop)
            }
        }

        override fun onRemoteVideoPlay(uid: String, width: Int, height: Int, elapsed: Int) {
            LogUtil.info(
                TAG,
                "onRemoteVideoPlay uid = ${uid} width = $width height = $height elapsed = $elapsed"
            )

            // Remote video start goes both to remoteVideoPlayEvents and to each registered
            // handler.
            onRemoteVideoPlayFlow(uid)
            for (callback in thunderHandlers) {
                callback.onRemoteVideoPlay(uid, width, height, elapsed)
            }
        }

        override fun onRemoteVideoStopped(uid: String, stop: Boolean) {
            LogUtil.info(TAG, "onRemoteVideoStopped, uid = ${uid}, stop = $stop")
            for (callback in thunderHandlers) {
                callback.onRemoteVideoStopped(uid, stop)
            }
        }

        override fun onFirstLocalAudioFrameSent(elapsed: Int) {
            LogUtil.info(TAG, "onFirstLocalAudioFrameSent, elapsed = $elapsed")
        }

        override fun onFirstLocalVideoFrameSent(elapsed: Int) {
            LogUtil.info(TAG, "onFirstLocalVideoFrameSent, elapsed = $elapsed")
        }

        override fun onUserJoined(uid: String, elapsed: Int) {
            LogUtil.info(TAG, "onUserJoined, uid = ${uid}, elapsed = $elapsed")
        }

        override fun onUserOffline(uid: String, reason: Int) {
            LogUtil.info(TAG, "onUserOffline, uid = ${uid}, reason = $reason")
            // A copy: a handler may end the call, whose data sources then take their handlers out.
            for (callback in thunderHandlers.toList()) {
                callback.onUserOffline(uid, reason)
            }
        }

        override fun onVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {
            LogUtil.info(TAG, "onVideoSizeChanged uid = ${uid}")
        }
    }

    /**
     * Created with no replay and no buffer, so emit suspends until every current collector takes
     * the value, and an event that arrives while nothing collects is lost.
     */
    private val joinRoomSuccessFlow: MutableSharedFlow<Pair<String, String>> = MutableSharedFlow()
    val joinRoomSuccessEvents: SharedFlow<Pair<String, String>> = joinRoomSuccessFlow

    private val remoteVideoPlayFlow: MutableSharedFlow<String> = MutableSharedFlow()
    val remoteVideoPlayEvents: SharedFlow<String> = remoteVideoPlayFlow

    /**
     * Emits from mainScope so the engine callback itself never suspends.
     */
    fun onJoinRoomSuccessFlow(sid: String, uid: String) {
        mainScope.launch {
            joinRoomSuccessFlow.emit(sid to uid)
        }
    }

    fun onRemoteVideoPlayFlow(uid: String?) {
        // A null uid is dropped without emitting anything.
        uid ?: return
        mainScope.launch {
            remoteVideoPlayFlow.emit(uid)
        }
    }

    fun removePublishRtmpUrl() {
        // ret is null when there is no engine; the stored URL is cleared either way.
        val ret = engine?.removePublishOriginStreamUrl(publishRtmpUrl)
        LogUtil.info(TAG, "removeRtmpUrl $ret $publishRtmpUrl")
        publishRtmpUrl = ""
    }

    val isInRoom: Boolean
        get() {
            // Reading this property also writes a log line each time.
            val inRoom = liveStatus == LiveStatus.InRoomStatus
            LogUtil.info(TAG, "hasJoinRoom liveStatus ${liveStatus::class.java.simpleName}.")
            return inRoom
        }

    /**
     *  加入房间
     *  @param token
     *  @param sid
     *  @param uid
     */
    fun joinRoomWithCallback(token: String, sid: Long, uid: Long, callback: IJoinRoomCallback) {
        LogUtil.info(TAG, "joinRoom sid=$sid uid=$uid")
        ensureEngine()

        // Replaces any earlier pending callback without notifying it.
        joinCallback = callback

        if (liveStatus == LiveStatus.InRoomStatus) {
            // Status is set to Idle before leaving, so onLeaveRoom and onError from the old room
            // cannot resolve the new join.
            liveStatus = LiveStatus.IdleStatus
            engine?.leaveRoom()
        }

        // JoinRoom must be set before joinRoom so that onJoinRoomSuccess and onError treat their
        // events as the join result.
        liveStatus = LiveStatus.JoinRoomStatus
        // All remote audio and video is muted before the join is requested.
        engine?.stopAllRemoteAudioStreams(true)
        engine?.stopAllRemoteVideoStreams(true)

        val ret =
            engine?.joinRoom(token.toByteArray(), sid.toString(), uid.toString())

        // Fails when the engine refuses (non-zero) or is missing (null, reported as -1); on 0 the
        // real result arrives later through eventHandler.
        if (ret != 0) {
            notifyJoinResult(ret ?: -1)
        } else {
            // dispatch enter room scene
            val mediaStore: IMediaStore? =
                ServiceHub.AxisServices.getService(IMediaStore::class.java)
            mediaStore?.dispatchEnterRoom(sid)

            ZeusRoom.resetRoomVolume()
        }

        LogUtil.info(TAG, "call joinRoom = $sid ret=$ret")
    }

    fun addThunderHandler(handler: ThunderEventHandler) {
        LogUtil.debug(TAG, "addThunderHandler:${handler}")
        // Removing first means a duplicate add only moves the handler to the end of the list.
        thunderHandlers.remove(handler)
        thunderHandlers.add(handler)
    }

    fun stopPublishStream() {
        LogUtil.info(TAG, "stopPublishStream")
        // Mutes both local streams, then stops heartbeats, camera preview and the origin-stream
        // URL, and finally forgets the container.
        engine?.apply {
            stopLocalAudioStream(true)
            stopLocalVideoStream(true)
        }
        LiveSdk.getHeartBeatRepo().stopStreamHeartbeat()
        LiveSdk.getHeartBeatRepo().stopConnectHeartbeat()
        stopPreview()
        removePublishRtmpUrl()
        previewContainer = null
    }

    fun startPublishRtmpUrl(rtmpUrl: String?) {
        // A null or blank URL keeps whatever URL was stored before.
        if (rtmpUrl.isNullOrBlank()) {
            return
        }
        publishRtmpUrl = rtmpUrl
        val ret = engine?.addPublishOriginStreamUrl(rtmpUrl)
        try {
            val playUrl = rtmpUrl.replace("rtmp", "http")
                .replace("push", "pull") + ".m3u8"
            LogUtil.info(TAG, "startPublishRtmpUrl $ret $rtmpUrl playUrl=$playUrl")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setLoudspeaker(volume: Int) {
        LogUtil.info(TAG, "setLoudspeaker $volume")
        // Values 0 to 400 turn the loudspeaker on at that volume; for example 500 or -1 turn it
        // off and leave the volume unchanged.
        if (volume in 0..400) {
            engine?.enableLoudspeaker(true)
            engine?.setLoudSpeakerVolume(volume)
        } else {
            engine?.enableLoudspeaker(false)
        }
    }

    /**
     *  初始化engine
     */
    fun initEngine(context: Context, appid: String, uui: Long) {
        // The lock plus the null check create exactly one engine even under concurrent calls;
        // later calls with another appid or uui are ignored.
        synchronized(this) {
            if (engine == null) {
                LogUtil.info(TAG, "init start appid=$appid $uui")

                val eventLooper = Looper.getMainLooper()
                engine = ThunderEngine.createWithLoop(
                    context,
                    appid,
                    uui,
                    eventHandler,
                    eventLooper
                )

                // Both the area view model and engineManager get the same engine instance.
                areaViewModel.bindEngine(engine)
                engineManager = EngineManager(engine!!)
            }
        }

    }

    fun registerVideoCaptureObserver(observer: IVideoCaptureObserver?) {
        // Creates the engine first so that the observer is registered even before any room is
        // joined.
        ensureEngine()
        engine?.registerVideoCaptureFrameObserver(observer)
    }

    fun startPublishStream(
        mediaType: Int,
        sid: Long,
        uid: Long,
        rtmpUrl: String? = null,
        audioStatus: Int? = 0
    ) {
        LogUtil.info(TAG, "startPublishStream mediaType=$mediaType")
        engine?.let {
            LogUtil.info(TAG, "startPublishStream,$mediaType")

            var isPublishRecord = 0
            // audioStatus 1 only matters for mediaType 1, where it mutes audio as well. For
            // example, mediaType=1 with audioStatus=1 stops both streams.
            if (audioStatus == 1) {
                isPublishRecord = 1
            }
            when (mediaType) {
                // 音视频
                0 -> {
                    it.stopLocalAudioStream(false)
                    it.stopLocalVideoStream(false)
                }

                // 仅音频
                1 -> {
                    if (isPublishRecord == 0) {
                        it.stopLocalAudioStream(false)
                        it.stopLocalVideoStream(true)
                    } else {
                        it.stopLocalAudioStream(true)
                        it.stopLocalVideoStream(true)
                    }
                }

                // 仅视频
                2 -> {
                    it.stopLocalVideoStream(false)
                    it.stopLocalAudioStream(true)
                }

                else -> {
                    it.stopLocalAudioStream(true)
                    it.stopLocalVideoStream(true)
                }
            }
        }

        // These run even when engine is null, so the origin URL is skipped but both heartbeats
        // still start.
        startPublishRtmpUrl(rtmpUrl)
        LiveSdk.getHeartBeatRepo().startStreamHeartbeat(
            sid.toString(),
            ZeusRoom.businessType.value,
            "${LiveSdkManager.getAppId()}",
            uid.toString()
        )
        LiveSdk.getHeartBeatRepo().startConnectHeartbeat(
            sid.toString(),
            ZeusRoom.businessType.value,
            0L
        )
    }

    private fun notifyJoinResult(ret: Int) {
        joinResultReceived = true
        // A 0 passed here is turned into -1, so callers see 0 only from notifyJoinRoomSuccess;
        // clearing the callback makes each failure reported once.
        joinCallback?.onResult(if (ret == 0) -1 else ret)
        joinCallback = null
    }

    private fun notifyJoinRoomSuccess(room: String, uid: String) {
        joinResultReceived = true
        // Leaves joinCallback set; from here on the status is InRoom, so onError no longer reports
        // to it.
        joinCallback?.onResult(0)
    }

    /**
     *  停止本地视频采集和渲染
     */
    fun stopPreview(isContainer: Boolean = false) {
        LogUtil.info(TAG, "stopPreview")
        // With isContainer the container is only forgotten; the view stays attached and
        // previewView is kept for reuse.
        if (isContainer) {
            previewContainer = null
        }
        engine?.stopLocalVideoStream(true)
        engine?.stopVideoPreview()
        engine?.enableLocalVideoCapture(false)
        // Pairs with the register() call in startPreview.
        ServiceHub.AxisServices.getService(IVideoEffectService::class.java)?.unRegister()
    }

    /**
     * 设置预览View的层级
     * @param onTop 是否在最上
     */
    fun setPreviewZOrderOnTop(onTop: Boolean) {
        LogUtil.info(TAG, "setPreviewZOrderOnTop onTop=$onTop")
        // Does nothing until startPreview has created the view.
        previewView?.let {
            it.surfaceView?.setZOrderOnTop(onTop)
            it.surfaceView?.setZOrderMediaOverlay(onTop)
        }
    }

    fun destroyView() {
        LogUtil.info(TAG, "destroyView")
        // Main.immediate runs the block at once when already on the main thread, and otherwise
        // posts it there.
        mainScope.launch(Dispatchers.Main.immediate) {
            previewContainer?.removeAllViews()
            previewContainer = null
            previewView?.let {
                if (it.parent != null) {
                    (it.parent as? ViewGroup)?.removeView(it)
                }
                previewView = null
            }
        }
    }


    private fun startVideoPreview(thunderVideoCanvas: ThunderVideoCanvas) {
        // Capture is enabled and the canvas bound before startVideoPreview, and the mirror mode is
        // applied after it.
        ThunderManager.engine?.enableLocalVideoCapture(true)

        ThunderManager.engine?.setLocalVideoCanvas(thunderVideoCanvas);
        val preiviewStatus = ThunderManager.engine?.startVideoPreview()
        LogUtil.info(
            TAG, "startVideoPreview [preiviewStatus : $preiviewStatus]"
        );
        ThunderManager.engine?.setLocalVideoMirrorMode(1)
    }

    fun leaveRoom(roomId: Long) {
        LogUtil.info(TAG, "leaveRoom_:${roomId}")
        // Heartbeats stop first, then the pending join is dropped, views removed, status reset,
        // camera set back to front, and the room left.
        LiveSdk.getHeartBeatRepo().stopAll()
        LiveSdkManager.leaveRoom(roomId)
        joinCallback = null

        destroyView()

        // Status becomes Idle before engine.leaveRoom, so the resulting onLeaveRoom changes
        // nothing.
        liveStatus = LiveStatus.IdleStatus
        engine?.switchFrontCamera(true)
        engine?.leaveRoom()

        mainScope.launch(Dispatchers.Main.immediate) {
            areaViewModel.clear()
        }
        ZeusRoom.clear()
        ServiceHub.AxisServices.getService(IVideoEffectService::class.java)?.deInit()
    }

    /** Moves the local preview into [viewGroup] (the call's big or small window). */
    fun setPreviewView(viewGroup: ViewGroup) {
        // Does nothing until startPreview has created the view; unlike startPreview it does not
        // restart capture.
        val view = previewView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        viewGroup.removeAllViews()
        previewContainer = viewGroup
        viewGroup.addView(view, -1, -1)
    }

    /**
     *  开启预览
     */
    fun startPreview(viewGroup: ViewGroup?, onTop: Boolean = true) {
        LogUtil.info(TAG, "startPreview viewGroup=$viewGroup")
        ensureEngine()
        // Compares against the container assigned by an earlier launched block.
        if (viewGroup == previewContainer) {
            return
        }
        mainScope.launch {
            val uid = UserSession.uid()
            val iArr = IntArray(2)
            viewGroup?.getLocationInWindow(iArr)
            LogUtil.info(
                TAG, "startPreview uid = $uid " +
                        "[vg : $viewGroup] view.x=${iArr[0]} view.y=${iArr[1]} ${previewView == null} isShown:${viewGroup?.isShown}"
            )


            if (previewView == null) {
                // Built with the application context; a reused view is detached by clearing every
                // child of its old parent.
                previewView = ThunderPreviewView(AppManager.getAppContext())
            } else {
                (previewView?.parent as? ViewGroup)?.removeAllViews()
            }

            // The canvas wraps the shared preview view under the current user's uid.
            val previewCanvas = ThunderVideoCanvas(
                previewView,
                2,
                UserSession.uid().toString()
            )
            ThunderManager.startVideoPreview(previewCanvas)

            // mView is the same previewView passed into the canvas above.
            val surfaceView = previewCanvas.mView as ThunderPreviewView

            // Both the old and the new container are emptied before the preview is added to fill
            // the new one (-1 is MATCH_PARENT).
            previewContainer?.removeAllViews()
            viewGroup?.removeAllViews()
            previewContainer = viewGroup
            previewContainer?.addView(surfaceView, -1, -1)

            setPreviewZOrderOnTop(onTop)

            // Effect and beauty rendering are hooked up once the local preview is running.
            ServiceHub.AxisServices.getService(IVideoEffectService::class.java)?.register()
            ServiceHub.AxisServices.getService(IVideoBeautyService::class.java)
                ?.setEffectRenderLocalDataWhenStartPreview()
        }
    }

    /**
     *  切换预览view区域
     *  @param viewGroup
     */
    fun switchLocalVideoContainer(viewGroup: ViewGroup?) {
        val uid = UserSession.uid()
        LogUtil.info(TAG, "switchLocalVideoContainer uid=$uid viewgroup=$viewGroup")
        // Needs an existing preview; unlike setPreviewView, a null viewGroup detaches the preview
        // and clears the container.
        if (previewView == null) {
            LogUtil.info(TAG, "Invalid preview")
            return
        }

        // remove from old container
        if (previewView?.parent != null) {
            (previewView?.parent as ViewGroup).removeView(previewView)
        }
        previewContainer?.removeAllViews()
        viewGroup?.removeAllViews()
        previewContainer = viewGroup
        viewGroup?.addView(previewView, -1, -1)
    }

    fun registerVideoCaptureTextureObserver(callback: IGPUProcess?) {
        ensureEngine()
        engine?.registerVideoCaptureTextureObserver(callback)
    }

    fun updateToken(tokenByteArray: ByteArray?) {
        LogUtil.info(TAG, "updateToken")
        engine?.updateToken(tokenByteArray)
    }

    fun removeThunderHandler(handler: ThunderEventHandler) {
        thunderHandlers.remove(handler)
    }

    suspend fun joinRoom(token: String, sid: Long, uid: Long): Int? {
        // Throws TimeoutCancellationException after 10 000 ms; otherwise it returns the code from
        // the join callback: 0 on success, the error code on failure.
        return withTimeout(10 * 1000) {
            suspendCancellableCoroutine { cot ->
                joinRoomWithCallback(token, sid, uid, object : IJoinRoomCallback {
                    override fun onResult(code: Int) {
                        cot.resume(code)
                    }
                })
            }
        }
    }

    fun ensureEngine() {
        // Uses the application context, the app id from LiveSdkManager and uid 0; does nothing
        // once the engine exists.
        initEngine(AppManager.getAppContext(), "${LiveSdkManager.getAppId()}", 0)
    }
}
