/*
 * One runnable on the main looper sends a new HeartbeatReq and then re-posts itself 30 s later
 * whatever the answer, so a failed beat never stops the chain. startChanelHeartbeat removes any
 * pending beat before posting a new one at once, so repeated starts keep a single chain, and
 * endHeartbeat only removes the pending post. The stored sid and uid appear only in the failure
 * log.
 */
package tv.athena.live.utils

import android.os.Handler
import android.os.Looper
import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.live.channel.ChannelRepositiy
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * Keeps the user's presence in a channel alive: while in a channel, a heartbeat goes to the
 * server every 30 seconds.
 */
object LiveRoomBeatHeartUtils {
    private const val TAG = "LiveRoomBeatHeartUtils"
    private const val INTERVAL = 30_000L
    private val handler = Handler(Looper.getMainLooper())
    private var sid = 0L
    private var uid = 0L

    private val beat = object : Runnable {
        override fun run() {
            ChannelRepositiy.sendJoinChannelHeartBeat(LpfChannel.HeartbeatReq(),
                object : ServiceUtils.SvcResultCusRetryCallBack<LpfChannel.HeartbeatResp>() {
                    override fun get() = LpfChannel.HeartbeatResp()

                    override fun onMessageSuccess(response: MessageResponse<LpfChannel.HeartbeatResp>) {}

                    override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                        ALog.i(TAG, "heartbeat $sid $uid fail $res")
                    }
                })
            handler.postDelayed(this, INTERVAL)
        }
    }

    fun startChanelHeartbeat(sid: Long, uid: Long) {
        endHeartbeat()
        this.sid = sid
        this.uid = uid
        handler.post(beat)
    }

    fun endHeartbeat() {
        handler.removeCallbacks(beat)
    }
}
