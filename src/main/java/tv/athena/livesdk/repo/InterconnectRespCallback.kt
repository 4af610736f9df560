/*
 * Handles a successful interconnect RPC reply. The body is decoded into an InterconnectResp, its
 * baseResp is normalized so that showMessage and then subCode/subMessage take precedence, and the
 * reply is logged and delivered to the listener. Exceptions are logged and turned into
 * onDataNotAvailable with -8888.
 */
package tv.athena.livesdk.repo

import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

internal class InterconnectRespCallback(
        private val tag: String,
        private val method: String,
        private val param: String,
        private val seq: Long,
        private val listener: ILiveCallback<Any>?
) : IRPCService.IRPCSuccess {
    override fun onCallback(slot: Long,
                            serviceId: ServiceId,
                            body: Message) {
        try {
            val rsp = Lpfm2ClientInterconnect.InterconnectResp().parseMessage(body).also {
                it.baseResp.apply {
                    // Prefer the display message; code 100 is replaced by the nested code and message
                    if (!showMessage.isBlank()) {
                        message = showMessage
                    }
                    // This replaces the code only when the server reports 100 and supplies a
                    // non-zero subCode. A reply with code 100 and subCode 0 reaches the listener
                    // still carrying 100.
                    if (code == 100 && subCode != 0) {
                        code = subCode
                        message = subMessage
                    }
                }
            }
            LiveSdk.logger.info(tag, "rsp $method $param $seq $rsp")
            listener?.onDataLoaded(rsp as Any)
        } catch (e: Exception) {
            // A null listener means the failure is only logged.
            LiveSdk.logger.info(tag, "rsp parse fail $method $param $seq $e")
            listener?.onDataNotAvailable(-8888, "parse fai ${e.toString()}")
        }
    }
}
