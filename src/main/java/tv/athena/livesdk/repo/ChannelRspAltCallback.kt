/*
 * Turns a successful RPC reply into a Lpfm2ClientChannel.ChannelAltRsp, rewrites its base response
 * so the message and code reaching callers are the ones meant for display, logs it and passes it
 * to the optional ILiveCallback. The caller must assign tag, serviceName and methodName before the
 * reply arrives, because they are lateinit and read on both the success and failure paths.
 */
package tv.athena.livesdk.repo

import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

// 直播频道另一种返回信息
class ChannelRspAltCallback : IRPCService.IRPCSuccess {

    lateinit var tag: String
    lateinit var serviceName: String
    var callback: ILiveCallback<Any>? = null
    var requestId: Long = 0
    lateinit var methodName: String

    /**
     * parseMessage treats a missing body as empty, so an empty reply still yields a ChannelAltRsp
     * with default fields rather than an error.
     */
    override fun onCallback(seqId: Long, id: ServiceId?, message: Message?) {
        try {
            val rsp = Lpfm2ClientChannel.ChannelAltRsp().parseMessage(message!!)
            if (rsp.baseResp.showMessage.isNotBlank()) {
                rsp.baseResp.message = rsp.baseResp.showMessage
            }

            // A code of 100 with a non-zero subCode is replaced by the sub values; for example
            // code 100 and subCode 5 become code 5 with subMessage. This runs after the
            // showMessage step, so subMessage wins.
            if (rsp.baseResp.code == 100 && rsp.baseResp.subCode != 0) {
                rsp.baseResp.code = rsp.baseResp.subCode
                rsp.baseResp.message = rsp.baseResp.subMessage
            }

            LiveSdk.logger.info(tag, "rsp $serviceName $methodName $requestId $rsp")
            callback?.onDataLoaded(rsp)
        } catch (e: Exception) {
            LiveSdk.logger.info(tag, "rsp parse fail $serviceName $methodName $requestId $e")
            e.toString()
            // Any exception, a null message included, is reported as -8888 and never rethrown.
            callback?.onDataNotAvailable(-8888, "parse fai $e")
        }
    }
}
