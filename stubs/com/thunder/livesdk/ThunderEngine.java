// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper; the
// local capture's frames come from the stand-in camera (video/StandInCamera). A run plays the other
// user of a call leaving it with remoteUserLeaves.
package com.thunder.livesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.thunder.livesdk.video.IVideoCaptureObserver;
import com.thunder.livesdk.video.StandInCamera;
import com.yy.mediaframework.gpuimage.custom.IGPUProcess;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The media engine with no media: joining a room succeeds, and starting or stopping the local
 * audio and video streams is reported back the way the real engine reports it.
 */
public class ThunderEngine {
    private static ThunderEngine instance;
    private static IThunderLogCallback logCallback;

    private final ThunderEventHandler handler;
    private final Handler events;
    private String room;
    private String uid;
    private boolean loudspeaker = true;
    private boolean localAudioStopped = true;
    private boolean localVideoStopped = true;
    private final Map<String, ThunderVideoCanvas> remoteCanvases = new HashMap<>();
    private ThunderMultiVideoViewParam multiVideoViewLayout;
    private IThunderMediaExtraInfoCallback mediaExtraInfoCallback;
    private final StandInCamera camera;

    protected ThunderEngine(ThunderEventHandler handler, Looper looper) {
        this.handler = handler;
        this.events = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.camera = new StandInCamera(events);
    }

    /**
     * Context, appId and sceneId are ignored here, and a later call returns the first engine with
     * its first handler. The real SDK uses the appId to reach its service.
     */
    public static synchronized ThunderEngine createEngine(Context context, String appId, long sceneId, ThunderEventHandler handler) {
        if (instance == null) instance = new ThunderEngine(handler, null);
        return instance;
    }

    public static synchronized ThunderEngine createEngine(ThunderEngineConfig config) {
        return createEngine(config.context, config.appId, config.sceneId, config.handler);
    }

    public static synchronized ThunderEngine createWithLoop(Context context, String appId, long sceneId, ThunderEventHandler handler, Looper looper) {
        if (instance == null) instance = new ThunderEngine(handler, looper);
        return instance;
    }

    public static synchronized ThunderEngine createWithLoop(ThunderEngineConfig config, Looper looper) {
        return createWithLoop(config.context, config.appId, config.sceneId, config.handler, looper);
    }

    /**
     * Only forgets the singleton: nothing is released, unlike the real engine, and events already
     * posted still reach the old handler.
     */
    public static synchronized void destroyEngine() {
        instance = null;
    }

    public static void setLogCallback(IThunderLogCallback callback) { logCallback = callback; }
    public static int setLogLevel(int level) { return 0; }
    public static int setLogFilePath(String path) { return 0; }
    public static String getVersion() { return "stand-in"; }

    private void post(Runnable r) {
        if (handler != null) events.post(r);
    }

    /**
     * The token is not checked and no server is contacted, so success and connection status 0 are
     * always posted. The real engine joins over the network and can report a failed join.
     */
    public int joinRoom(byte[] token, String roomName, String uid) {
        this.room = roomName;
        this.uid = uid;
        post(() -> {
            handler.onJoinRoomSuccess(roomName, uid, 0);
            handler.onConnectionStatus(0);
        });
        return 0;
    }

    public int leaveRoom() {
        if (room == null) return 0;
        room = null;
        localAudioStopped = true;
        localVideoStopped = true;
        post(() -> handler.onLeaveRoom(new ThunderEventHandler.RoomStats()));
        return 0;
    }

    /**
     * Ignored here, since there is no server session to renew. The real engine hands the new token
     * to its service.
     */
    public int updateToken(byte[] token) { return 0; }

    /** The other user uid leaves the room (hangs up the call): told as the engine tells a user gone (reason 0). */
    public void remoteUserLeaves(String uid) {
        post(() -> handler.onUserOffline(uid, 0));
    }

    /** Starting the local audio sends a first frame and reports the mic as heard; stopping reports it silent. */
    public int stopLocalAudioStream(boolean stop) {
        boolean changed = stop != localAudioStopped;
        localAudioStopped = stop;
        if (changed && room != null) {
            final String me = uid;
            post(() -> {
                if (!stop) handler.onFirstLocalAudioFrameSent(0);
                handler.onRemoteAudioStopped(me, stop);
            });
        }
        return 0;
    }

    public int stopLocalVideoStream(boolean stop) {
        boolean changed = stop != localVideoStopped;
        localVideoStopped = stop;
        if (changed && room != null) {
            final String me = uid;
            post(() -> {
                if (!stop) handler.onFirstLocalVideoFrameSent(0);
                handler.onRemoteVideoStopped(me, stop);
            });
        }
        return 0;
    }

    public int stopAllRemoteAudioStreams(boolean stop) { return 0; }
    public int stopRemoteAudioStream(String uid, boolean stop) { return 0; }
    public int stopAllRemoteVideoStreams(boolean stop) { return 0; }
    public int stopRemoteVideoStream(String uid, boolean stop) { return 0; }

    public int setRoomConfig(int profile, int channelProfile) { return 0; }
    public int setMediaMode(int mode) { return 0; }
    public int setRoomMode(int mode) { return 0; }
    public int setArea(int area) { return 0; }
    public int setUse64bitUid(boolean is64bitUid) { return 0; }
    public int setSceneId(long sceneId) { return 0; }
    public int setAudioVolumeIndication(int interval, int moreThanThd, int lessThanThd, int smooth) { return 0; }
    public int enableCaptureVolumeIndication(int interval, int moreThanThd, int lessThanThd, int smooth) { return 0; }
    public int enableAudioEngine() { return 0; }
    public int disableAudioEngine() { return 0; }
    public int setAudioConfig(int profile, int commutMode, int scenarioMode) { return 0; }
    public int setAudioSourceType(int mode) { return 0; }
    public ThunderAudioFilePlayer createAudioFilePlayer() { return new ThunderAudioFilePlayer(); }
    public void destroyAudioFilePlayer(ThunderAudioFilePlayer player) {}
    public ThunderAudioPcmPlayer createAudioPcmPlayer() { return new ThunderAudioPcmPlayer(); }
    public void destroyAudioPcmPlayer(ThunderAudioPcmPlayer player) {}
    public boolean enableAudioDataIndication(boolean enablePlay) { return true; }
    public int enableRenderPcmDataCallBack(boolean enable, int sampleRate, int channel) { return 0; }
    public int enableCapturePcmDataCallBack(boolean enable, int sampleRate, int channel) { return 0; }
    public int setParameters(String options) { return 0; }
    public int enableAudioPlaySpectrum(boolean enable) { return 0; }
    public int sendUserAppMsgData(byte[] msgData) { return 0; }
    public int setEnableReverb(boolean enabled) { return 0; }
    public int setReverbExParameter(ThunderRtcConstant.ReverbExParameter param) { return 0; }
    public int setEnableEqualizer(boolean enabled) { return 0; }
    public int setEqGains(int[] gains) { return 0; }
    public int setEnableCompressor(boolean enabled) { return 0; }
    public int setCompressorParam(ThunderRtcConstant.CompressorParam param) { return 0; }
    public int setEnableLimiter(boolean enabled) { return 0; }
    public int setLimiterParam(ThunderRtcConstant.LimterParam param) { return 0; }
    public int setExternalAudioProcessor(long eap) { return 0; }
    /**
     * Reports success but records nothing, whereas the real engine saves the captured audio to
     * fileName.
     */
    public boolean startAudioSaver(String fileName, int saverMode, int fileMode) { return true; }
    public boolean stopAudioSaver() { return true; }
    public int enableVideoEngine() { return 0; }
    public int disableVideoEngine() { return 0; }
    public int setLocalVideoCanvas(ThunderVideoCanvas canvas) { return 0; }
    public int setRemoteVideoCanvas(ThunderVideoCanvas canvas) { remoteCanvases.put(canvas.mUid, canvas); return 0; }
    /** The canvas last set for uid's video (a canvas with no view unbinds it), or null. */
    public ThunderVideoCanvas getRemoteVideoCanvas(String uid) { return remoteCanvases.get(uid); }
    public int setRemoteCanvasScaleMode(String uid, int mode) { return 0; }
    public int setLocalCanvasScaleMode(int mode) { return 0; }
    /** The camera's frames go to the capture frame observer while the preview runs with capture on. */
    public int startVideoPreview() { camera.setPreviewing(true); return 0; }
    public int stopVideoPreview() { camera.setPreviewing(false); return 0; }
    public int enableLocalVideoCapture(boolean enable) { camera.setCapturing(enable); return 0; }
    /** The camera the local capture films with. */
    public StandInCamera getCamera() { return camera; }
    public int addSubscribe(String roomId, String uid) { return 0; }
    public int removeSubscribe(String roomId, String uid) { return 0; }
    public int setLocalVideoMirrorMode(int mode) { return 0; }
    public int switchFrontCamera(boolean front) { return 0; }
    public int setRemotePlayType(int type) { return 0; }
    public int setMultiVideoViewLayout(ThunderMultiVideoViewParam params) { multiVideoViewLayout = params; return 0; }
    /** The multi-video view's layout last set, or null. */
    public ThunderMultiVideoViewParam getMultiVideoViewLayout() { return multiVideoViewLayout; }
    public int registerVideoCaptureTextureObserver(IGPUProcess observer) { return 0; }
    public int registerVideoCaptureFrameObserver(IVideoCaptureObserver observer) { camera.setObserver(observer); return 0; }
    public int setMicVolume(int volume) { return 0; }
    public int setVideoEncoderConfig(ThunderVideoEncoderConfiguration config) { return 0; }
    public int setVoiceChanger(int mode) { return 0; }
    public int addPublishOriginStreamUrl(String url) { return 0; }
    public int removePublishOriginStreamUrl(String url) { return 0; }
    public int addPublishTranscodingStreamUrl(String taskId, String url) { return 0; }
    public int removeLiveTranscodingTask(String taskId) { return 0; }
    public int setLiveTranscodingTask(String taskId, LiveTranscoding transcoding) { return 0; }
    public int setVideoCaptureOrientation(int orientation) { return 0; }
    public int enableLoudspeaker(boolean enabled) { loudspeaker = enabled; return 0; }
    public boolean isLoudspeakerEnabled() { return loudspeaker; }
    public int setLoudSpeakerVolume(int volume) { return 0; }
    /**
     * Sends nothing to the room and returns 0, so no other user ever receives this data. The real
     * engine carries it with the outgoing media.
     */
    public int sendMediaExtraInfo(ByteBuffer data, int dataLen) { return 0; }
    public int setMediaExtraInfoCallback(IThunderMediaExtraInfoCallback callback) { mediaExtraInfoCallback = callback; return 0; }
    /** The callback last set for the extra info that comes with the other users' media, or null. */
    public IThunderMediaExtraInfoCallback getMediaExtraInfoCallback() { return mediaExtraInfoCallback; }
}
