/*
 * Wraps one nullable ThunderEngine and exposes it through the IThunderBlotApi and
 * IThunderBlotInnerApi calls. setYYLiveRtcEnginee must supply the engine first. Until then,
 * integer calls return the sentinel RTC_CALL_NO_INIT, boolean calls return false, factory calls
 * return null and void calls do nothing. Most calls forward their arguments to the engine method
 * of the same name, log the result and return it. Room state is shared through
 * ThunderHandleManager.hasJoinRoom: joinRoom sets it, leaveRoom clears it, and while it is set the
 * room-configuration calls are refused. Join, publish and preview outcomes are also reported to
 * StatisticsUtils and to the shared event callback.
 */
package tv.athena.live.basesdk.thunderblotwrapper

import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.LiveTranscoding
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderAudioPcmPlayer
import com.thunder.livesdk.ThunderEngine
import com.thunder.livesdk.ThunderMultiVideoViewParam
import com.thunder.livesdk.ThunderRtcConstant
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.thunder.livesdk.video.IVideoCaptureObserver
import com.yy.mediaframework.gpuimage.custom.IGPUProcess

import java.nio.ByteBuffer

import tv.athena.live.utils.ALog
import tv.athena.live.utils.StatisticsUtils

/**
 * One instance holds one engine reference and its own join-success flag. The join flag and the
 * listener registry live in ThunderHandleManager, so every ThunderHandle that uses them shares
 * them.
 */
class ThunderHandle : IThunderBlotApi, IThunderBlotInnerApi {

    companion object {
        /**
         * Log tag for every message here, including the warning logged each time the sentinel is
         * read.
         */
        private var TAG = "ThunderHandle"
    }

    /**
     * Replaces the engine reference, and passing null turns every later call back into the
     * no-engine path. The log prints this instance so it can be matched with the sentinel
     * warnings, which print the instance too.
     */
    fun setYYLiveRtcEnginee(yyLiveRtcEngine: ThunderEngine?) {
        ALog.i(TAG, "ThunderHandle : $this")
        mYYLiveRtcEngine = yyLiveRtcEngine
    }

    /**
     * 注册回调事件
     */
    fun registerThunderEventListener(listener: AbscThunderEventListener) {
        // Listeners are stored in ThunderHandleManager's callback object, not in this handle. That
        // same object receives the onStartPreview and onStopPreview notifications sent from this
        // class.
        ThunderHandleManager.mAthLiveThunderEventCallback.registerThunderEventListener(listener)
    }

    /**
     * 取消注册回调事件
     */
    fun unRegisterRtcEventListener(listener: AbscThunderEventListener) {
        // Removes one listener from the shared callback object, so the removal applies to every
        // user of that object.
        ThunderHandleManager.mAthLiveThunderEventCallback.unRegisterRtcEventListener(listener)
    }


    /**
     * Clears every listener from the shared callback object, including listeners registered by
     * other code that uses it.
     */
    fun unRegisterAllRtcEventListener() {
        ThunderHandleManager.mAthLiveThunderEventCallback.unRegisterAllRtcEventListener()
    }

    @Deprecated(message = "该方法通过 请使用setMediaMode和setRoomMode接口 联合实现")
    override fun setRoomConfig(profile: Int, channelProfile: Int): Int {
        // Room configuration is only accepted before joining. From joinRoom until leaveRoom, this
        // returns Integer.MIN_VALUE without reaching the engine, the same value as when no engine
        // is set.
        if (ThunderHandleManager.hasJoinRoom) {
            return RTC_CALL_NO_INIT
        }
        return mYYLiveRtcEngine?.setRoomConfig(profile, channelProfile) ?: RTC_CALL_NO_INIT
    }

    /**
     * Gated by hasJoinRoom like setRoomConfig. The result is logged both on entry and on return.
     */
    override fun setMediaMode(mode: Int): Int {
        if (ThunderHandleManager.hasJoinRoom) {
            return RTC_CALL_NO_INIT
        }
        // The default is the sentinel, so a missing engine yields Integer.MIN_VALUE. Reading the
        // sentinel here logs its warning even when an engine is present.
        var ret = RTC_CALL_NO_INIT
        mYYLiveRtcEngine?.let {
            ALog.i(TAG, "setMediaMode($mode)")
            ret = it.setMediaMode(mode)
        }

        ALog.i(TAG, "setMediaMode return $ret")
        return ret
    }

    /**
     * Unlike setMediaMode, this is not gated by hasJoinRoom and returns nothing, so a call without
     * an engine cannot be detected by the caller.
     */
    override fun setRoomMode(mode: Int) {
        mYYLiveRtcEngine?.let {
            ALog.i(TAG, "setRoomMode ($mode)")
            it.setRoomMode(mode)
        }
    }

    override fun setArea(area: Int): Int {
        return mYYLiveRtcEngine?.setArea(area) ?: RTC_CALL_NO_INIT
    }

    /**
     * Whether uids are 64-bit can only change before joining, for the same reason as the other
     * room-configuration calls.
     */
    override fun setUse64bitUid(is64bitUid: Boolean): Int {
        if (ThunderHandleManager.hasJoinRoom) {
            return RTC_CALL_NO_INIT
        }
        return mYYLiveRtcEngine?.setUse64bitUid(is64bitUid) ?: RTC_CALL_NO_INIT
    }

    /**
     * Forwarded without logging, without a join check and without a return value.
     */
    override fun setSceneId(sceneId: Long) {
        mYYLiveRtcEngine?.setSceneId(sceneId)
    }

    override fun joinRoom(token: ByteArray, roomName: String, uid: String): Int {
        return mYYLiveRtcEngine?.let {
            // The shared flag is set before the engine call, so it stays true even when the engine
            // returns non-zero. Configuration calls remain blocked until leaveRoom. When there is
            // no engine, the flag is not touched.
            ThunderHandleManager.hasJoinRoom = true
            val ret = it.joinRoom(token, roomName, uid)
            // With a non-zero result, the code is reported as a string, for example -1 becomes
            // notifyJoinRoom("-1", 0). With 0, the current time is recorded and this instance is
            // marked as having joined successfully.
            if (ret != 0) {
                StatisticsUtils.notifyJoinRoom(ret.toString(), 0)
            } else {
                StatisticsUtils.setJoinRoomTime(System.currentTimeMillis())
                hasJoinRoomSuccess = true
            }
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun leaveRoom(): Int {
        return mYYLiveRtcEngine?.let {
            // The shared flag is cleared before the engine leaves and whatever leaveRoom returns,
            // which re-enables the room-configuration calls.
            ThunderHandleManager.hasJoinRoom = false
            // The leave event is only reported when no joinRoom on this instance has returned 0.
            // hasJoinRoomSuccess is never reset in this class, so after one successful join this
            // report is skipped for every later leave.
            if (!hasJoinRoomSuccess) {
                StatisticsUtils.notifyLeaveRoom()
            }
            val ret = it.leaveRoom()
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun updateToken(token: ByteArray): Int {
        return mYYLiveRtcEngine?.updateToken(token) ?: RTC_CALL_NO_INIT
    }

    /**
     * From here on, most calls follow one shape: call the engine, log the result and return it, or
     * return the sentinel when the engine is null. Only the exceptions are commented.
     */
    override fun setAudioVolumeIndication(interval: Int, moreThanThd: Int,
                                          lessThanThd: Int, smooth: Int): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setAudioVolumeIndication(interval, moreThanThd, lessThanThd, smooth)
            ALog.i(TAG, "setAudioVolumeIndication value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun enableCaptureVolumeIndication(interval: Int,
                                               moreThanThd: Int,
                                               lessThanThd: Int,
                                               smooth: Int): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.enableCaptureVolumeIndication(interval, moreThanThd, lessThanThd, smooth)
            ALog.i(TAG, "enableCaptureVolumeIndication value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun enableAudioVolumeIndication(interval: Int, moreThanThd: Int,
                                             lessThanThd: Int, smooth: Int): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setAudioVolumeIndication(interval, moreThanThd, lessThanThd, smooth)
            ALog.i(TAG, "enableAudioVolumeIndication value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun enableAudioEngine(): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.enableAudioEngine()
            ALog.i(TAG, "enableAudioEngine value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun disableAudioEngine(): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.disableAudioEngine()
            ALog.i(TAG, "disableAudioEngine value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setAudioConfig(profile, commutMode, scenarioMode)
            ALog.i(TAG, "setAudioConfig($profile, $commutMode, $scenarioMode) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * Here stop=false means start publishing local audio, and stop=true means stop it.
     */
    override fun stopLocalAudioStream(stop: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.stopLocalAudioStream(stop)
            ALog.i(TAG, "stopLocalAudioStream($stop) ; value = $ret")
            // When starting, a 0 result records the start time and any other result reports the
            // code as a string. When stopping, the stop is reported and the start time is reset
            // whatever the engine returned.
            if (!stop) {
                if (ret == 0) {
                    StatisticsUtils.setStartAudioStreamTime(System.currentTimeMillis())
                } else {
                    StatisticsUtils.notifyStartLiveForAudio(ret.toString(), 0)
                }
            } else {
                StatisticsUtils.notifyStopLiveForAudio()
                StatisticsUtils.resetAudioStreamTime()
            }
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun stopAllRemoteAudioStreams(stop: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.stopAllRemoteAudioStreams(stop)
            ALog.i(TAG, "stopAllRemoteAudioStreams($stop) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun stopRemoteAudioStream(uid: String, stop: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.stopRemoteAudioStream(uid, stop)
            ALog.i(TAG, "stopRemoteAudioStream ($uid, $stop) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * Silently ignored without an engine, and the engine's result, if any, is not returned.
     */
    override fun setAudioSourceType(mode: Int) {
        mYYLiveRtcEngine?.let {
            it.setAudioSourceType(mode)
        }
    }

    /**
     * Returns null when there is no engine, so callers must check before use. The player obtained
     * here is the one to hand back to destroyAudioFilePlayer.
     */
    override fun createAudioFilePlayer(): ThunderAudioFilePlayer? {
        return mYYLiveRtcEngine?.let {
            ALog.i(TAG, "createAudioFilePlayer")
            it.createAudioFilePlayer()
        }
    }

    /**
     * Releases a player created by createAudioFilePlayer. Without an engine it does nothing and
     * the player is not released.
     */
    override fun destroyAudioFilePlayer(audioFilePlayer: ThunderAudioFilePlayer) {
        mYYLiveRtcEngine?.let {
            ALog.i(TAG, "destroyAudioFilePlayer")
            it.destroyAudioFilePlayer(audioFilePlayer)
        }
    }

    /**
     * Same null rule as createAudioFilePlayer. Release the result through destroyAudioPcmPlayer.
     */
    override fun createAudioPcmPlayer(): ThunderAudioPcmPlayer? {
        return mYYLiveRtcEngine?.let {
            ALog.i(TAG, "createAudioPcmPlayer")
            it.createAudioPcmPlayer()
        }
    }

    override fun destroyAudioPcmPlayer(audioPcmPlayer: ThunderAudioPcmPlayer) {
        mYYLiveRtcEngine?.let {
            ALog.i(TAG, "destroyAudioPcmPlayer")
            it.destroyAudioPcmPlayer(audioPcmPlayer)
        }
    }

    override fun enableAudioDataIndication(enablePlay: Boolean) {
        mYYLiveRtcEngine?.let {
            ALog.i(TAG, "enableAudioDataIndication( $enablePlay)")
            it.enableAudioDataIndication(enablePlay)
        }
    }

    /**
     * The engine's return value is only logged and never reaches the caller.
     */
    override fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        mYYLiveRtcEngine?.let {
            val ret = it.enableRenderPcmDataCallBack(enable, sampleRate, channel)
            ALog.i(TAG, "enableRenderPcmDataCallBack value = $ret ;" +
                    " $enable, $sampleRate, $channel")
        }
    }

    /**
     * The options string is forwarded unchanged and logged in full.
     */
    override fun setParameters(options: String): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setParameters(options)
            ALog.i(TAG, "setParameters value = $ret ; $options")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun enableAudioPlaySpectrum(enable: Boolean) {
        mYYLiveRtcEngine?.let {
            it.enableAudioPlaySpectrum(enable)
            ALog.i(TAG, "enableAudioPlaySpectrum enable = $enable ")
        }
    }

    /**
     * The log interpolates the ByteArray through its default toString, so it shows the array
     * reference, not the message bytes.
     */
    override fun sendUserAppMsgData(msgData: ByteArray): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.sendUserAppMsgData(msgData)
            ALog.i(TAG, "sendUserAppMsgData value = $ret ; $msgData")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setEnableReverb(enabled: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setEnableReverb(enabled)
            ALog.i(TAG, "setEnableReverb value = $ret ; $enabled")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setReverbExParameter(param: ThunderRtcConstant.ReverbExParameter): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setReverbExParameter(param)
            ALog.i(TAG, "setReverbExParameter value = $ret ; $param")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setEnableEqualizer(enabled: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setEnableEqualizer(enabled)
            ALog.i(TAG, "setEnableEqualizer value = $ret ; $enabled")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * As with the message data above, the IntArray is logged by reference, not by its gain values.
     */
    override fun setEqGains(gains: IntArray): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setEqGains(gains)
            ALog.i(TAG, "setEqGains value = $ret ; $gains")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setEnableCompressor(enabled: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setEnableCompressor(enabled)
            ALog.i(TAG, "setEnableCompressor value = $ret ; $enabled")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setCompressorParam(param: ThunderRtcConstant.CompressorParam): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setCompressorParam(param)
            ALog.i(TAG, "setEnableCompressor value = $ret ; $param")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setEnableLimiter(enabled: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setEnableLimiter(enabled)
            ALog.i(TAG, "setEnableLimiter value = $ret ; $enabled")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setLimiterParam(param: ThunderRtcConstant.LimterParam): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setLimiterParam(param)
            ALog.i(TAG, "setLimiterParam value = $ret ; $param")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * Enables or disables the capture PCM callback. No result is returned, and the log is written
     * after the engine call.
     */
    override fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int) {
        mYYLiveRtcEngine?.let {
            it.enableCapturePcmDataCallBack(enable, sampleRate, channel)
            ALog.i(TAG, "enableCapturePcmDataCallBack enable = $enable ; $sampleRate ; $channel")
        }
    }

    /**
     * eap is a Long handle passed straight to the engine. Nothing here checks or keeps it.
     */
    override fun setExternalAudioProcessor(eap: Long) {
        mYYLiveRtcEngine?.let {
            it.setExternalAudioProcessor(eap)
            ALog.i(TAG, "setExternalAudioProcessor eap = $eap ")
        }
    }

    /**
     * Returns false both when there is no engine and when the engine refuses, so the two cases
     * cannot be told apart.
     */
    override fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean {
        var ret = false
        mYYLiveRtcEngine?.let {
            ALog.i(TAG, "startAudioSaver fileName = $fileName," +
                    "saverMode = $saverMode,fileMode= $fileMode")
            ret = it.startAudioSaver(fileName, saverMode, fileMode)
        }
        return ret
    }

    /**
     * Also false without an engine, matching startAudioSaver.
     */
    override fun stopAudioSaver(): Boolean {
        var ret = false
        mYYLiveRtcEngine?.let {
            ALog.i(TAG, "stopAudioSaver ")
            ret = it.stopAudioSaver()
        }
        return ret
    }

    override fun enableVideoEngine(): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.enableVideoEngine()
            ALog.i(TAG, "enableVideoEngine value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun disableVideoEngine(): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.disableVideoEngine()
            ALog.i(TAG, "disableVideoEnginee value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * The canvas object is passed to the engine as is. This class keeps no reference to it.
     */
    override fun setLocalVideoCanvas(localThunderVideoCanvas: ThunderVideoCanvas): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setLocalVideoCanvas(localThunderVideoCanvas)
            ALog.i(TAG, "setLocalVideoCanvas($localThunderVideoCanvas) value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setRemoteVideoCanvas(remoteView: ThunderVideoCanvas): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setRemoteVideoCanvas(remoteView)
            ALog.i(TAG, "setRemoteVideoCanvas ($remoteView) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setRemoteCanvasScaleMode(uid, mode)
            ALog.i(TAG, "setRemoteCanvasScaleMode ($uid, $mode) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * Listeners are told about the preview start only when the engine returns 0.
     */
    override fun startVideoPreview(): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.startVideoPreview()
            // A non-zero result is returned without any notification or log.
            if (ret == 0) {
                ThunderHandleManager.mAthLiveThunderEventCallback.onStartPreview()
            }
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun stopVideoPreview(): Int {
        // The stop notification goes out first and unconditionally: even with no engine, or when
        // the engine's stop fails, listeners still receive onStopPreview.
        ThunderHandleManager.mAthLiveThunderEventCallback.onStopPreview()
        return mYYLiveRtcEngine?.let {
            val ret = it.stopVideoPreview()
            ALog.i(TAG, "stopVideoPreview value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun enableLocalVideoCapture(enable: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.enableLocalVideoCapture(enable)
            ALog.i(TAG, "enableLocalVideoCapture ($enable)")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * Same statistics rules as stopLocalAudioStream, using the video counters.
     */
    override fun stopLocalVideoStream(stop: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.stopLocalVideoStream(stop)
            ALog.i(TAG, "stopLocalVideoStream ($stop) ; value = $ret")
            // For example, stop=false with result 0 records the video start time, while stop=false
            // with result -3 calls notifyStartLiveForVideo("-3", 0).
            if (!stop) {
                if (ret == 0) {
                    StatisticsUtils.setStartVideoStreamTime(System.currentTimeMillis())
                } else {
                    StatisticsUtils.notifyStartLiveForVideo(ret.toString(), 0)
                }
            } else {
                StatisticsUtils.notifyStopLiveForVideo()
                StatisticsUtils.resetVideoStreamTime()
            }
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun stopRemoteVideoStream(uid: String, stop: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.stopRemoteVideoStream(uid, stop)
            ALog.i(TAG, "stopRemoteVideoStream ($uid, $stop) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun stopAllRemoteVideoStreams(stop: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.stopAllRemoteVideoStreams(stop)
            ALog.i(TAG, "stopAllRemoteVideoStreams($stop) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * The room and uid pair is forwarded as is. This class keeps no record of subscriptions, so
     * removeSubscribe must be given the same pair.
     */
    override fun addSubscribe(roomId: String, uid: String): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.addSubscribe(roomId, uid)
            ALog.i(TAG, "addSubscrible($roomId, $uid) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun removeSubscribe(roomId: String, uid: String): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.removeSubscribe(roomId, uid)
            ALog.i(TAG, "removeSubscribe($roomId, $uid) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setLocalVideoMirrorMode(mode: Int): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setLocalVideoMirrorMode(mode)
            ALog.i(TAG, "setLocalVideoMirrorMode ($mode) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun switchFrontCamera(bFront: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.switchFrontCamera(bFront)
            ALog.i(TAG, "switchFrontCamera($bFront) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * Void call, ignored without an engine, with no result passed back.
     */
    override fun setRemotePlayType(remotePlayType: Int) {
        mYYLiveRtcEngine?.let {
            ALog.i(TAG, "setRemotePlayType ($remotePlayType)")
            it.setRemotePlayType(remotePlayType)
        }
    }

    override fun setMultiVideoViewLayout(params: ThunderMultiVideoViewParam) {
        mYYLiveRtcEngine?.let {
            ALog.i(TAG, "setMultiVideoViewLayout ($params)")
            it.setMultiVideoViewLayout(params)
        }
    }

    /**
     * Takes a nullable observer and forwards null unchanged. Otherwise it makes the same engine
     * call as registerVideoCaptureTextureObserver.
     */
    override fun registerVideoCaptureTextureObserver_2(observer: IGPUProcess?): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.registerVideoCaptureTextureObserver(observer)
            ALog.i(TAG, "registerVideoCaptureTextureObserver ($observer) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * The nullable counterpart of registerVideoCaptureFrameObserver, with the same engine call.
     */
    override fun registerVideoCaptureFrameObserver_2(observer: IVideoCaptureObserver?): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.registerVideoCaptureFrameObserver(observer)
            ALog.i(TAG, "registerVideoCaptureFrameObserver ($observer) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setLocalCanvasScaleMode(mode: Int): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setLocalCanvasScaleMode(mode)
            ALog.i(TAG, "setLocalCanvasScaleMode( $mode) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * The return type is nullable, but the elvis fallback means this returns either the engine's
     * result or Integer.MIN_VALUE.
     */
    override fun setMicVolume(volume: Int): Int? {
        return mYYLiveRtcEngine?.let {
            val ret = it.setMicVolume(volume)
            ALog.i(TAG, "setMicVolume( $volume) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setVideoEncoderConfig(yyVideoConfig: ThunderVideoEncoderConfiguration): Int? {
        return mYYLiveRtcEngine?.let {
            val ret = it.setVideoEncoderConfig(yyVideoConfig)
            ALog.i(TAG, "setVideoEncoderConfig( $yyVideoConfig) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setVoiceChanger(mode: Int): Int? {
        return mYYLiveRtcEngine?.let {
            val ret = it.setVoiceChanger(mode)
            ALog.i(TAG, "setVoiceChanger( $mode) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * The URL is only forwarded. Published URLs are not tracked here, so removal needs the same
     * string.
     */
    override fun addPublishOriginStreamUrl(url: String): Int? {
        return mYYLiveRtcEngine?.let {
            val ret = it.addPublishOriginStreamUrl(url)
            ALog.i(TAG, "addPublishOriginStreamUrl( $url) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun removePublishOriginStreamUrl(url: String): Int? {
        return mYYLiveRtcEngine?.let {
            val ret = it.removePublishOriginStreamUrl(url)
            ALog.i(TAG, "removePublishOriginStreamUrl( $url) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * taskId ties this call to setLiveTranscodingTask and removeLiveTranscodingTask. The id is
     * forwarded unchanged and no task list is kept here.
     */
    override fun addPublishTranscodingStreamUrl(taskId: String, url: String): Int? {
        return mYYLiveRtcEngine?.let {
            val ret = it.addPublishTranscodingStreamUrl(taskId, url)
            ALog.i(TAG, "addPublishTranscodingStreamUrl($taskId, $url) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun removeLiveTranscodingTask(taskId: String): Int? {
        return mYYLiveRtcEngine?.let {
            val ret = it.removeLiveTranscodingTask(taskId)
            ALog.i(TAG, "removeLiveTranscodingTask( $taskId) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * The LiveTranscoding object goes to the engine as is and is logged through its toString.
     */
    override fun setLiveTranscodingTask(taskId: String, transcoding: LiveTranscoding): Int? {
        return mYYLiveRtcEngine?.let {
            val ret = it.setLiveTranscodingTask(taskId, transcoding)
            ALog.i(TAG, "setLiveTranscodingTask( $taskId, $transcoding) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * Non-null variant. The engine call matches registerVideoCaptureTextureObserver_2.
     */
    override fun registerVideoCaptureTextureObserver(observer: IGPUProcess): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.registerVideoCaptureTextureObserver(observer)
            ALog.i(TAG, "registerVideoCaptureTextureObserver( $observer) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun registerVideoCaptureFrameObserver(observer: IVideoCaptureObserver): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.registerVideoCaptureFrameObserver(observer)
            ALog.i(TAG, "registerVideoCaptureFrameObserver( $observer) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun setVideoCaptureOrientation(orientation: Int): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setVideoCaptureOrientation(orientation)
            ALog.i(TAG, "setVideoCaptureOrientation( $orientation) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    override fun enableLoudspeaker(enabled: Boolean): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.enableLoudspeaker(enabled)
            ALog.i(TAG, "enableLoudspeaker($enabled) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * false is returned when there is no engine, which is indistinguishable from a disabled
     * loudspeaker.
     */
    override fun isLoudspeakerEnabled(): Boolean {
        val ret: Boolean = mYYLiveRtcEngine?.isLoudspeakerEnabled() ?: false
        ALog.i(TAG, "isLoudspeakerEnabled,value = $ret")
        return ret
    }

    override fun setLoudSpeakerVolume(volume: Int): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setLoudSpeakerVolume(volume)
            ALog.i(TAG, "setLoudSpeakerVolume($volume) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * dataLen is passed alongside the buffer without being compared to the buffer's size here.
     */
    override fun sendMediaExtraInfo(data: ByteBuffer, dataLen: Int): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.sendMediaExtraInfo(data, dataLen)
            ALog.i(TAG, "sendMediaExtraInfo($data,$dataLen) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * The callback may be null and is forwarded unchanged.
     */
    override fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback?): Int {
        return mYYLiveRtcEngine?.let {
            val ret = it.setMediaExtraInfoCallback(callback)
            ALog.i(TAG, "setMediaExtraInfoCallback($callback) ; value = $ret")
            ret
        } ?: RTC_CALL_NO_INIT
    }

    /**
     * A getter, so it is re-evaluated and logs a warning on every read, including reads used as a
     * default or for the hasJoinRoom rejections. Its value is always Integer.MIN_VALUE, that is
     * -2147483648.
     */
    private val RTC_CALL_NO_INIT
        get() = Integer.MIN_VALUE.apply {
            ALog.i(TAG, "${this@ThunderHandle} you should init mYYLiveRtcEngine")
        }

    // ThunderEngine
    private var mYYLiveRtcEngine: ThunderEngine? = null
    /**
     * Set to true only when joinRoom on this instance returns 0, and never cleared. It suppresses
     * the leave report in leaveRoom.
     */
    private var hasJoinRoomSuccess: Boolean = false
}
