// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper.
package com.thunder.livesdk;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Callbacks for engine events, each with an empty body, so a subclass overrides only the ones it
 * needs. The nested classes are field-only records passed to these callbacks. onRoomStats takes
 * ThunderNotification.RoomStats, which is a different class from the nested RoomStats that
 * onLeaveRoom receives.
 */
public abstract class ThunderEventHandler {
    public static class RoomStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
        public int txBitrate;
        public int rxBitrate;
        public int txAudioBitrate;
        public int rxAudioBitrate;
        public int txVideoBitrate;
        public int rxVideoBitrate;
    }

    public static class AudioVolumeInfo {
        public String uid;
        public int volume;
        public int pts;
    }

    public static class LocalVideoStats {
        public int sendBitrate;
        public int sendFrameRate;
        public int encoderOutputFrameRate;
        public int rendererOutputFrameRate;
        public int targetBitRate;
        public int targetFrameRate;
        public int qualityAdaptIndication;
        public int encodedBitrate;
        public int encodedFrameWidth;
        public int encodedFrameHeight;
        public int encodedFrameCount;
        public int codecType;
        public int configBitRate;
        public int configFrameRate;
        public int configWidth;
        public int configHeight;
    }

    public static class MixAudioInfo {
        public String uid;
        public int volume;
    }

    public static class MixVideoInfo {
        public String uid;
        public int width;
        public int height;
        public int cropX;
        public int cropY;
        public int cropW;
        public int cropH;
        public int layoutX;
        public int layoutY;
        public int layoutW;
        public int layoutH;
        public int zOrder;
        public float alpha;
    }

    public void onError(int error) {}
    public void onJoinRoomSuccess(String room, String uid, int elapsed) {}
    public void onLeaveRoom(RoomStats status) {}
    public void onBizAuthResult(boolean bPublish, int result) {}
    public void onSdkAuthResult(int result) {}
    public void onUserBanned(boolean status) {}
    public void onUserJoined(String uid, int elapsed) {}
    public void onUserOffline(String uid, int reason) {}
    public void onTokenWillExpire(byte[] token) {}
    public void onTokenRequested() {}
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {}
    public void onRoomStats(ThunderNotification.RoomStats stats) {}
    public void onAudioPlaySpectrumData(byte[] data) {}
    public void onAudioQuality(String uid, int quality, short delay, short lost) {}
    public void onConnectionLost() {}
    public void onConnectionInterrupted() {}
    public void onPlayVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
    public void onCaptureVolumeIndication(int totalVolume, int cpt, int micVolume) {}
    public void onAudioRouteChanged(int routing) {}
    public void onAudioCaptureStatus(int status) {}
    public void onAudioPlayData(byte[] data, long cpt, long pts, String uid, long duration) {}
    public void onAudioCapturePcmData(byte[] data, int dataSize, int sampleRate, int channel) {}
    public void onAudioRenderPcmData(byte[] data, int dataSize, long duration, int sampleRate, int channel) {}
    public void onRecvUserAppMsgData(byte[] data, String uid) {}
    public void onSendAppMsgDataFailedStatus(int status) {}
    public void onRemoteAudioPlay(String uid, int elapsed) {}
    public void onRemoteAudioStopped(String uid, boolean stop) {}
    public void onRemoteVideoStopped(String uid, boolean stop) {}
    public void onRemoteVideoPlay(String uid, int width, int height, int elapsed) {}
    public void onVideoSizeChanged(String uid, int width, int height, int rotation) {}
    public void onVideoCaptureStatus(int status) {}
    public void onFirstLocalAudioFrameSent(int elapsed) {}
    public void onFirstLocalVideoFrameSent(int elapsed) {}
    public void onPublishStreamToCDNStatus(String url, int errorCode) {}
    public void onNetworkTypeChanged(int type) {}
    public void onConnectionStatus(int status) {}
    public void onLocalVideoStats(LocalVideoStats stats) {}
}
