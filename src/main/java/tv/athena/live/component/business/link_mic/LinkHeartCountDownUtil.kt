/*
 * Runs a repeating link-mic heartbeat on Android's CountDownTimer. On every tick it sends a
 * heartbeat request with the stored sid and business type through LinkMicRepository. A successful
 * reply's connect status is passed to the registered StatusListener. start(sid, businessType,
 * listener) records those values and then starts the timer, and ticks send nothing until they are
 * set. When the countdown ends, onFinish clears them so a later start can run again.
 */
package tv.athena.live.component.business.link_mic

import android.os.CountDownTimer

import com.yy.liveplatform.proto.nano.LpfLiveinterconnect

import tv.athena.live.component.business.link_mic.repository.LinkMicRepository
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class LinkHeartCountDownUtil(private val millisInFuture: Long,
        private val countDownInterval: Long, private val linkMicRepository: LinkMicRepository) : CountDownTimer(millisInFuture, countDownInterval) {
    // region 心跳相关
    var hasStart = false
    /**
     * -1 here and in mSid means no session; pingLinkHeart sends nothing while mSid is -1.
     */
    var mBusinessType = -1
    var mSid: Long = -1

    interface StatusListener {
        fun connectStatus(status: Int)
    }

    var mConnectStatus: StatusListener? = null
    /**
     * The fields are overwritten before the started check. Calling again while the timer runs
     * keeps the current countdown, but later ticks use the new sid, business type and listener.
     */
    fun start(sid: Long, businessType: Int, listener: StatusListener) {
        mBusinessType = businessType
        mSid = sid
        mConnectStatus = listener
        if (hasStart) {
            ALog.i("LinkMicViewModel", "linkHeartCountDown already start")
            return
        }
        start()
        hasStart = true
    }

    /****************连麦心跳**************/
    override fun onTick(millisUntilFinished: Long) {
        pingLinkHeart()
    }

    /**
     * Puts every field back to its initial value, so the next start call starts the timer again
     * instead of being rejected.
     */
    override fun onFinish() {
        mBusinessType = -1
        mSid = -1
        mConnectStatus = null
        hasStart = false
        ALog.i("LinkMicViewModel", "linkHeartCountDown finish")
    }

    private fun pingLinkHeart() {
        if (mSid == -1L) {
            ALog.i("LinkMicViewModel", "pingLinkHeart mSid = -1")
            return
        }
        val req = LpfLiveinterconnect.LiveInterconnectHeartbeatReq()
        req.sid = mSid
        req.businessType = mBusinessType

        // The listener is read when the reply arrives, not when the request is sent. A reply that
        // comes back after onFinish is therefore not forwarded.
        linkMicRepository.liveInterConnectHeartBeatReq(
                req,
                object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.LiveInterconnectHeartbeatResp>() {
                    override fun onMessageSuccess(response: MessageResponse<LpfLiveinterconnect.LiveInterconnectHeartbeatResp>) {
                        val connectStatus = response.message.connectStatus
                        ALog.i(
                                "LinkMicViewModel", "pingLiveInterconnectHeartbeat onMessageSuccess [code : " + response.message.code
                                + "][connectStatus : " + connectStatus + "]"
                        )
                        //  通知上层心跳状态
                        mConnectStatus?.connectStatus(connectStatus)
                    }

                    // Failures are only logged. The listener is not told, and the next tick simply
                    // sends another heartbeat.
                    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                        ALog.d(
                                "LinkMicViewModel", "pingLiveInterconnectHeartbeat onMessageFail [code : " + errorCode.code + "]"
                        )
                    }

                    // Returns a new empty heartbeat response object on each call.
                    override fun get(): LpfLiveinterconnect.LiveInterconnectHeartbeatResp {
                        return LpfLiveinterconnect.LiveInterconnectHeartbeatResp()
                    }
                }
        )
    }
}
