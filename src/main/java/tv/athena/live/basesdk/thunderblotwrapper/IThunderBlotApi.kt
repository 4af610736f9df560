/*
 * Declares the media engine operations the live SDK wraps: room setup, audio and video engines,
 * local and remote streams, audio effects, recording, stream publishing and transcoding, and media
 * extra info. Many methods return Int?, the engine's result, which an implementation may return as
 * null. The last group returns plain Int or Boolean. Parameter and result types come from the
 * Thunder live SDK and the GPU image framework, passed through without wrapping.
 */
package tv.athena.live.basesdk.thunderblotwrapper

import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.LiveTranscoding
import com.thunder.livesdk.ThunderAudioFilePlayer
import com.thunder.livesdk.ThunderAudioPcmPlayer
import com.thunder.livesdk.ThunderMultiVideoViewParam
import com.thunder.livesdk.ThunderRtcConstant
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.thunder.livesdk.video.IVideoCaptureObserver
import com.yy.mediaframework.gpuimage.custom.IGPUProcess
import java.nio.ByteBuffer

interface IThunderBlotApi {
    fun setRoomConfig(profile: Int, channelProfile: Int): Int?

    fun setMediaMode(mode: Int): Int?

    fun setRoomMode(mode: Int)

    fun setArea(area: Int): Int?

    fun setUse64bitUid(is64bitUid: Boolean): Int?

    fun setSceneId(sceneId: Long)

    /**
     * Takes the token as raw bytes, the same form joinRoom in IThunderBlotInnerApi accepts.
     */
    fun updateToken(token: ByteArray): Int?

    fun setAudioVolumeIndication(interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int?

    fun enableCaptureVolumeIndication(interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int?

    fun enableAudioVolumeIndication(interval: Int, moreThanThd: Int, lessThanThd: Int, smooth: Int): Int?

    fun enableAudioEngine(): Int?

    fun disableAudioEngine(): Int?

    fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int): Int?

    fun stopLocalAudioStream(stop: Boolean): Int?

    fun stopAllRemoteAudioStreams(stop: Boolean): Int?

    fun stopRemoteAudioStream(uid: String, stop: Boolean): Int?

    fun setAudioSourceType(mode: Int)

    /**
     * Nullable, so callers check the result before use; destroyAudioFilePlayer takes the non-null
     * player this returns.
     */
    fun createAudioFilePlayer(): ThunderAudioFilePlayer?

    fun destroyAudioFilePlayer(audioFilePlayer: ThunderAudioFilePlayer)

    /**
     * Pairs with destroyAudioPcmPlayer in the same way the file player pairs with its destroy
     * call.
     */
    fun createAudioPcmPlayer(): ThunderAudioPcmPlayer?

    fun destroyAudioPcmPlayer(audioPcmPlayer: ThunderAudioPcmPlayer)

    fun enableAudioDataIndication(enablePlay: Boolean)

    fun enableRenderPcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int)

    fun setParameters(options: String): Int?

    fun enableAudioPlaySpectrum(enable: Boolean)

    fun sendUserAppMsgData(msgData: ByteArray): Int?

    fun setEnableReverb(enabled: Boolean): Int?

    fun setReverbExParameter(param: ThunderRtcConstant.ReverbExParameter): Int?

    fun setEnableEqualizer(enabled: Boolean): Int?

    fun setEqGains(gains: IntArray): Int?

    fun setEnableCompressor(enabled: Boolean): Int?

    fun setCompressorParam(param: ThunderRtcConstant.CompressorParam): Int?

    fun setEnableLimiter(enabled: Boolean): Int?

    fun setLimiterParam(param: ThunderRtcConstant.LimterParam): Int?

    fun enableCapturePcmDataCallBack(enable: Boolean, sampleRate: Int, channel: Int)

    /**
     * The processor is handed over as a Long value, not as an object.
     */
    fun setExternalAudioProcessor(eap: Long)

    /**
     * Reports success as a Boolean rather than an engine code, as does stopAudioSaver.
     */
    fun startAudioSaver(fileName: String, saverMode: Int, fileMode: Int): Boolean

    fun stopAudioSaver(): Boolean

    fun enableVideoEngine(): Int?

    fun disableVideoEngine(): Int?

    fun setLocalVideoCanvas(localThunderVideoCanvas: ThunderVideoCanvas): Int?

    fun setRemoteVideoCanvas(remoteView: ThunderVideoCanvas): Int?

    fun setRemoteCanvasScaleMode(uid: String, mode: Int): Int?

    fun startVideoPreview(): Int?

    fun stopVideoPreview(): Int?

    fun enableLocalVideoCapture(enable: Boolean): Int?

    fun stopLocalVideoStream(stop: Boolean): Int?

    fun stopRemoteVideoStream(uid: String, stop: Boolean): Int?

    fun stopAllRemoteVideoStreams(stop: Boolean): Int?

    fun addSubscribe(roomId: String, uid: String): Int?

    fun removeSubscribe(roomId: String, uid: String): Int?

    fun setLocalVideoMirrorMode(mode: Int): Int?

    fun switchFrontCamera(bFront: Boolean): Int?

    fun setRemotePlayType(remotePlayType: Int)

    /**
     * Returns nothing, unlike most of the video calls around it.
     */
    fun setMultiVideoViewLayout(params: ThunderMultiVideoViewParam)

    /**
     * The _2 variants accept a null observer and return Int?, while
     * registerVideoCaptureTextureObserver and registerVideoCaptureFrameObserver take non-null
     * observers and return a plain Int.
     */
    fun registerVideoCaptureTextureObserver_2(observer: IGPUProcess?): Int?

    fun registerVideoCaptureFrameObserver_2(observer: IVideoCaptureObserver?): Int?

    fun setLocalCanvasScaleMode(mode: Int): Int?

    fun setMicVolume(volume: Int): Int?

    fun setVideoEncoderConfig(yyVideoConfig: ThunderVideoEncoderConfiguration): Int?

    fun setVoiceChanger(mode: Int): Int?

    fun addPublishOriginStreamUrl(url: String): Int?

    fun removePublishOriginStreamUrl(url: String): Int?

    fun addPublishTranscodingStreamUrl(taskId: String, url: String): Int?

    fun removeLiveTranscodingTask(taskId: String): Int?

    fun setLiveTranscodingTask(taskId: String, transcoding: LiveTranscoding): Int?

    fun registerVideoCaptureTextureObserver(observer: IGPUProcess): Int

    fun registerVideoCaptureFrameObserver(observer: IVideoCaptureObserver): Int

    fun setVideoCaptureOrientation(orientation: Int): Int

    fun enableLoudspeaker(enabled: Boolean): Int

    /**
     * Reports the speaker state as a Boolean.
     */
    fun isLoudspeakerEnabled(): Boolean

    fun setLoudSpeakerVolume(volume: Int): Int

    /**
     * The byte count travels as its own argument next to the buffer.
     */
    fun sendMediaExtraInfo(data: ByteBuffer, dataLen: Int): Int

    /**
     * Accepts a null callback, as the signature allows.
     */
    fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback?): Int
}
