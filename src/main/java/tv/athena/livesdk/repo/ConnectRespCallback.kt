/*
 * Handles a successful connect reply for interconnect. The body is decoded into a ConnectResp and
 * its base code and message are normalized. Only when the normalized code is 0 is the connect
 * heartbeat stopped or started, based on the constructor flags. The reply then goes to the
 * listener. Any exception, including one from the heartbeat calls, is reported as
 * onDataNotAvailable with -8888.
 */
package tv.athena.livesdk.repo

import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

internal class ConnectRespCallback(
        private val tag: String,
        private val method: String,
        private val param: String,
        private val seq: Long,
        private val listener: ILiveCallback<Any>?,
        val needHeartbeat: Boolean,
        val connectId: Long,
        val interval: Int
) : IRPCService.IRPCSuccess {
    override fun onCallback(slot: Long,
                            serviceId: ServiceId,
                            body: Message) {
        try {
            val rsp = Lpfm2ClientInterconnect.ConnectResp().parseMessage(body).also {
                it.baseResp.apply {
                    // Prefer the display message; code 100 is replaced by the nested code and message
                    if (!showMessage.isBlank()) {
                        message = showMessage
                    }
                    if (code == 100 && subCode != 0) {
                        code = subCode
                        message = subMessage
                    }
                }
            }
            LiveSdk.logger.info(tag, "rsp $method $param $seq $rsp")
            // The check runs after remapping, and the remap only takes a non-zero subCode, so only
            // a raw 0 gets here. For example, 100 with subCode 3 becomes 3 and leaves the
            // heartbeat untouched.
            if (rsp.baseResp?.code == 0) {
                if (!needHeartbeat) {
                    HeartBeatRepo.stopConnectHeartbeat()
                } else {
                    // connectId is passed as its decimal string, so 42L becomes "42", together
                    // with the caller's interval.
                    HeartBeatRepo.startConnectHeartbeat(connectId.toString(), interval, 0)
                }
            }
            listener?.onDataLoaded(rsp as Any)
        } catch (e: Exception) {
            LiveSdk.logger.info(tag, "rsp parse fail $method $param $seq $e")
            listener?.onDataNotAvailable(-8888, "parse fai ${e.toString()}")
        }
    }
}
