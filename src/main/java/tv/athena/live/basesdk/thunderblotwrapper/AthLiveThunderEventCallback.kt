/*
 * Fans out each callback from the Thunder media SDK to the registered AbscThunderEventListener
 * objects, logging most of them through ALog first. Callers register and unregister listeners on a
 * shared ConcurrentLinkedQueue. Each forwarding method walks that queue in insertion order,
 * calling the matching listener method synchronously on the thread that delivered the event. A few
 * events also feed StatisticsUtils after the listeners have run. The two preview methods are not
 * overrides, so callers must invoke them themselves, and they update
 * ThunderHandleManager.mIsOnPreview once the listeners have been told.
 */
package tv.athena.live.basesdk.thunderblotwrapper

import com.thunder.livesdk.ThunderEventHandler
import com.thunder.livesdk.ThunderNotification
import java.util.concurrent.ConcurrentLinkedQueue
import tv.athena.live.utils.ALog
import tv.athena.live.utils.StatisticsUtils

class AthLiveThunderEventCallback : ThunderEventHandler() {
    companion object {
        /**
         * Log tag used by every ALog call in this class.
         */
        private var TAG = "AthLiveThunderEventCallback"
    }

    /**
     * Registered listeners, kept in insertion order. The concurrent queue lets listeners be added
     * or removed from any thread, even while a callback is iterating, without
     * ConcurrentModificationException. An iteration already in progress may or may not see such a
     * change.
     */
    private val mListeners = ConcurrentLinkedQueue<AbscThunderEventListener>()

    /**
     * A listener already present by equals is skipped, so registering twice still gives one
     * callback per event. The logged size is the count before adding.
     */
    fun registerThunderEventListener(listener: AbscThunderEventListener) {
        if (!mListeners.contains(listener)) {
            ALog.i(TAG, "registerThunderEventListener [size : ${mListeners.size}]$listener")
            mListeners.add(listener)
        }
    }

    /**
     * Removes one matching entry. An unknown listener leaves the queue unchanged but is still
     * logged.
     */
    fun unRegisterRtcEventListener(listener: AbscThunderEventListener) {
        ALog.i(TAG, "unRegisterRtcEventListener [size : ${mListeners.size}]$listener")

        mListeners.remove(listener)
    }

    /**
     * Drops every listener, so later SDK events are still logged but reach no one until something
     * registers again.
     */
    fun unRegisterAllRtcEventListener() {
        ALog.i(TAG, "unRegisterAllRtcEventListener()")
        mListeners.clear()
    }

    /**
     * Each forwarding method below follows this pattern: log, then call the same method on every
     * listener in registration order. A listener that throws ends the loop, so later listeners
     * miss that event.
     */
    override fun onError(error: Int) {
        ALog.i(TAG, "onError($error)")
        for (listener in mListeners) {
            listener.onError(error)
        }
    }

    /**
     * 加入房间成功
     * @param room 房间
     * @param uid 用户id
     * @param elapsed 加入房间耗时
     */
    override fun onJoinRoomSuccess(room: String, uid: String, elapsed: Int) {
        ALog.i(TAG, "onJoinRoomSuccess($room, $uid, $elapsed)")
        for (listener in mListeners) {
            listener.onJoinRoomSuccess(room, uid, elapsed)
        }
        // Statistics run only after all listeners return. The join is reported with the fixed code
        // "0" and the SDK's elapsed value, and then resetJoinRoomTime is called.
        StatisticsUtils.notifyJoinRoom("0", elapsed)
        StatisticsUtils.resetJoinRoomTime()
    }

    override fun onLeaveRoom(status: RoomStats) {
        ALog.i(TAG, "onLeaveRoom($status)")
        for (listener in mListeners) {
            listener.onLeaveRoom(status)
        }
    }

    override fun onBizAuthResult(bPublish: Boolean, result: Int) {
        ALog.i(TAG, "onBizAuthResult($bPublish, $result)")
        for (listener in mListeners) {
            listener.onBizAuthResult(bPublish, result)
        }
    }

    override fun onSdkAuthResult(result: Int) {
        ALog.i(TAG, "onSdkAuthResult($result)")
        for (listener in mListeners) {
            listener.onSdkAuthResult(result)
        }
    }

    /**
     * Ban changes and token requests are forwarded without logging.
     */
    override fun onUserBanned(status: Boolean) {
        for (listener in mListeners) {
            listener.onUserBanned(status)
        }
    }

    override fun onUserJoined(uid: String, elapsed: Int) {
        ALog.i(TAG, "onUserJoined($uid, $elapsed)")
        for (listener in mListeners) {
            listener.onUserJoined(uid, elapsed)
        }
    }

    override fun onUserOffline(uid: String, reason: Int) {
        ALog.i(TAG, "onUserOffline($uid, $reason)")
        for (listener in mListeners) {
            listener.onUserOffline(uid, reason)
        }
    }

    /**
     * Interpolating a ByteArray logs its type and identity hash, not the token bytes.
     */
    override fun onTokenWillExpire(token: ByteArray) {
        ALog.i(TAG, "onTokenWillExpire($token)")
        for (listener in mListeners) {
            listener.onTokenWillExpire(token)
        }
    }

    override fun onTokenRequested() {
        for (listener in mListeners) {
            listener.onTokenRequested()
        }
    }

    override fun onNetworkQuality(uid: String, txQuality: Int, rxQuality: Int) {
        ALog.i(TAG, "onNetworkQuality($uid, $txQuality，$rxQuality)")
        for (listener in mListeners) {
            listener.onNetworkQuality(uid, txQuality, rxQuality)
        }
    }

    /**
     * Logs the received and sent audio and video bitrates from the stats, then forwards the same
     * object.
     */
    override fun onRoomStats(stats: ThunderNotification.RoomStats) {
        ALog.i(
            TAG, "onRoomStats("
                    + "视频包的接收码率 "
                    + stats.rxVideoBitrate
                    + " bps 音频接收码率 "
                    + stats.rxAudioBitrate
                    + " bps -- 视频发送码率 "
                    + stats.txVideoBitrate
                    + " 音频发送码率 "
                    + stats.txAudioBitrate
                    + " bps)"
        )
        for (listener in mListeners) {
            listener.onRoomStats(stats)
        }
    }

    /**
     * The spectrum, volume, route, playback data, PCM and app message callbacks forward without
     * logging. For these, each listener's own work adds directly to the time spent in every
     * callback.
     */
    override fun onAudioPlaySpectrumData(data: ByteArray) {
        for (listener in mListeners) {
            listener.onAudioPlaySpectrumData(data)
        }
    }

    override fun onAudioQuality(uid: String, quality: Int, delay: Short, lost: Short) {
        // The Short delay and loss values are widened with toInt only for the log text, and
        // listeners receive the original Shorts.
        ALog.i(TAG, "onAudioQuality($uid, $quality, ${delay.toInt()}, ${lost.toInt()})")
        for (listener in mListeners) {
            listener.onAudioQuality(uid, quality, delay, lost)
        }
    }

    override fun onConnectionLost() {
        ALog.i(TAG, "onConnectionLost()")
        for (listener in mListeners) {
            listener.onConnectionLost()
        }
    }

    override fun onConnectionInterrupted() {
        ALog.i(TAG, "onConnectionInterrupted()")
        for (listener in mListeners) {
            listener.onConnectionInterrupted()
        }
    }

    override fun onPlayVolumeIndication(speakers: Array<AudioVolumeInfo>, totalVolume: Int) {
        for (listener in mListeners) {
            listener.onPlayVolumeIndication(speakers, totalVolume)
        }
    }

    override fun onCaptureVolumeIndication(totalVolume: Int, cpt: Int, micVolume: Int) {
        for (listener in mListeners) {
            listener.onCaptureVolumeIndication(totalVolume, cpt, micVolume)
        }
    }

    override fun onAudioRouteChanged(routing: Int) {
        for (listener in mListeners) {
            listener.onAudioRouteChanged(routing)
        }
    }

    override fun onAudioCaptureStatus(status: Int) {
        ALog.i(TAG, "onAudioCaptureStatus($status)")
        for (listener in mListeners) {
            listener.onAudioCaptureStatus(status)
        }
    }

    override fun onAudioPlayData(data: ByteArray, cpt: Long, pts: Long, uid: String, duration: Long) {
        for (listener in mListeners) {
            listener.onAudioPlayData(data, cpt, pts, uid, duration)
        }
    }

    override fun onAudioCapturePcmData(data: ByteArray, dataSize: Int, sampleRate: Int, channel: Int) {
        for (listener in mListeners) {
            listener.onAudioCapturePcmData(data, dataSize, sampleRate, channel)
        }
    }

    override fun onAudioRenderPcmData(data: ByteArray, dataSize: Int, duration: Long, sampleRate: Int, channel: Int) {
        for (listener in mListeners) {
            listener.onAudioRenderPcmData(data, dataSize, duration, sampleRate, channel)
        }
    }

    override fun onRecvUserAppMsgData(data: ByteArray, uid: String) {
        for (listener in mListeners) {
            listener.onRecvUserAppMsgData(data, uid)
        }
    }

    override fun onSendAppMsgDataFailedStatus(status: Int) {
        for (listener in mListeners) {
            listener.onSendAppMsgDataFailedStatus(status)
        }
    }

    /**
     * Here uid is nullable, unlike in the other callbacks, and a null is passed to listeners
     * unchanged.
     */
    override fun onRemoteAudioPlay(uid: String?, elapsed: Int) {
        ALog.i(TAG, "onRemoteAudioPlay($uid,$elapsed)")
        for (listener in mListeners) {
            listener.onRemoteAudioPlay(uid, elapsed)
        }
    }

    override fun onRemoteAudioStopped(uid: String, stop: Boolean) {
        ALog.i(TAG, "onRemoteAudioStopped($uid, $stop)")
        for (listener in mListeners) {
            listener.onRemoteAudioStopped(uid, stop)
        }
    }

    override fun onRemoteVideoStopped(uid: String, stop: Boolean) {
        ALog.i(TAG, "onRemoteVideoStopped($uid, $stop)")
        for (listener in mListeners) {
            listener.onRemoteVideoStopped(uid, stop)
        }
    }

    override fun onRemoteVideoPlay(uid: String, width: Int, height: Int, elapsed: Int) {
        ALog.i(TAG, "onRemoteVideoPlay($uid, $width, $height, $elapsed)")
        for (listener in mListeners) {
            listener.onRemoteVideoPlay(uid, width, height, elapsed)
        }
    }

    override fun onVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {
        ALog.i(TAG, "onVideoSizeChanged($uid, $width, $height, $rotation)")
        for (listener in mListeners) {
            listener.onVideoSizeChanged(uid, width, height, rotation)
        }
    }

    override fun onVideoCaptureStatus(status: Int) {
        ALog.i(TAG, "onVideoCaptureStatus($status)")
        for (listener in mListeners) {
            listener.onVideoCaptureStatus(status)
        }
    }

    override fun onFirstLocalAudioFrameSent(elapsed: Int) {
        ALog.i(TAG, "onFirstLocalAudioFrameSent($elapsed)")
        for (listener in mListeners) {
            listener.onFirstLocalAudioFrameSent(elapsed)
        }
        // As with joining, the audio start statistic is reported with code "0" only after every
        // listener has run, followed by resetAudioStreamTime.
        StatisticsUtils.notifyStartLiveForAudio("0")
        StatisticsUtils.resetAudioStreamTime()
    }

    override fun onFirstLocalVideoFrameSent(elapsed: Int) {
        ALog.i(TAG, "onFirstLocalVideoFrameSent($elapsed)")
        for (listener in mListeners) {
            listener.onFirstLocalVideoFrameSent(elapsed)
        }
        // This is the video counterpart: it is reported with code "0" and then
        // resetVideoStreamTime is called.
        StatisticsUtils.notifyStartLiveForVideo("0")
        StatisticsUtils.resetVideoStreamTime()
    }

    override fun onPublishStreamToCDNStatus(url: String, errorCode: Int) {
        ALog.i(TAG, "onPublishStreamToCDNStatus $url, $errorCode")
        for (listener in mListeners) {
            listener.onPublishStreamToCDNStatus(url, errorCode)
        }
    }

    override fun onNetworkTypeChanged(type: Int) {
        ALog.i(TAG, "onNetworkTypeChanged($type)")
        for (listener in mListeners) {
            listener.onNetworkTypeChanged(type)
        }
    }

    override fun onConnectionStatus(status: Int) {
        ALog.i(TAG, "onConnectionStatus($status)")
        for (listener in mListeners) {
            listener.onConnectionStatus(status)
        }
    }

    override fun onLocalVideoStats(stats: LocalVideoStats?) {
        // stats may be null. The safe calls then print "null" in every bracket, and listeners
        // still receive null.
        ALog.i(
            TAG, "onLocalVideoStats " + "[本地编码器输出帧率:${stats?.encoderOutputFrameRate}]" +
                    "[视频编码码率: ${stats?.encodedBitrate}/kbps] " +
                    "[视频编码 w: ${stats?.encodedFrameWidth}, h: ${stats?.encodedFrameHeight}] " +
                    "[视频的编码类型: ${stats?.codecType}]" +
                    "[后台配置码率: ${stats?.configBitRate}] " +
                    "[后台配置帧率: ${stats?.configFrameRate}] " +
                    "[后台配置 w: ${stats?.configWidth}, h: ${stats?.configHeight}]"
        )
        for (listener in mListeners) {
            listener.onLocalVideoStats(stats)
        }
    }

    /**
     * Not an SDK override, so some caller must invoke it when preview starts. Listeners run before
     * mIsOnPreview is set to true, so a listener reading that flag during this callback still sees
     * the earlier value.
     */
    fun onStartPreview() {
        ALog.i(TAG, "onStartPreview()")
        for (listener in mListeners) {
            listener.onStartPreview()

        }
        ThunderHandleManager.mIsOnPreview = true
    }

    /**
     * Mirror of onStartPreview: listeners run first and read the old flag, after which
     * mIsOnPreview is cleared to false.
     */
    fun onStopPreview() {
        ALog.i(TAG, "onStopPreview()")
        for (listener in mListeners) {
            listener.onStopPreview()
        }
        ThunderHandleManager.mIsOnPreview = false
    }
}
