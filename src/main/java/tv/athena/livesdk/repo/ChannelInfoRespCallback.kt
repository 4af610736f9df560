/*
 * Turns a successful channel-info RPC reply into a listener callback. The body is decoded into a
 * ChannelInfoResp, its base code and message are normalized in place, and the result is logged and
 * passed to onDataLoaded. Any exception on that path is logged and reported as onDataNotAvailable
 * with -8888.
 */
package tv.athena.livesdk.repo

import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

internal class ChannelInfoRespCallback(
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
            val rsp = Lpfm2ClientChannel.ChannelInfoResp().parseMessage(body).also {
                it.baseResp.apply {
                    // Prefer the display message; code 100 is replaced by the nested code and message
                    if (!showMessage.isBlank()) {
                        message = showMessage
                    }
                    // This runs after the showMessage step, so subMessage overrides showMessage.
                    // For example, code 100 with subCode 7 becomes code 7. With subCode 0 the code
                    // stays 100.
                    if (code == 100 && subCode != 0) {
                        code = subCode
                        message = subMessage
                    }
                }
            }
            LiveSdk.logger.info(tag, "rsp $method $param $seq $rsp")
            listener?.onDataLoaded(rsp as Any)
        } catch (e: Exception) {
            // tag, method, param and seq appear only in log lines like this one.
            LiveSdk.logger.info(tag, "rsp parse fail $method $param $seq $e")
            listener?.onDataNotAvailable(-8888, "parse fai ${e.toString()}")
        }
    }
}
