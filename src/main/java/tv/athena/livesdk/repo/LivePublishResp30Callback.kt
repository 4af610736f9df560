/*
 * Handles a successful RPC reply. The message is parsed into a LivePublishResp30, and its baseResp
 * code and msg are rewritten in place. The result is logged with the tag, method, service and
 * request id, then passed to the optional callback. Any exception raised in that path is logged
 * and reported to the callback as -8888.
 */
package tv.athena.livesdk.repo

import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

class LivePublishResp30Callback(
        /**
         * IRPCService.IRPCSuccess 日志打印TAG
         * */
        val logTag :String,
        /**
         * IRPCService.IRPCSuccess 方法名
         */
        val methodName :String,
        /**
         * IRPCService.IRPCSuccess 服务名
         */
        val serviceName :String,
        /**
         * IRPCService.IRPCSuccess 请求ID
         */
        val requestId :Long,
        /**
         * IRPCService.IRPCSuccess 响应回调
         */
        val callback : ILiveCallback<Lpfm2ClientLivepublish.LivePublishResp30>?
) :IRPCService.IRPCSuccess {
    override fun onCallback(
            seqId: Long,
            id: ServiceId,
            message: Message
    ) {
        try {
            val rsp = parseMessage(Lpfm2ClientLivepublish.LivePublishResp30(), message)
            // When showMessage is not blank it replaces msg. Then, if the original code is 100 and
            // subCode is nonzero, code and msg take subCode and subMsg, which overrides
            // showMessage. Example: code 100 with subCode 2001 gives code 2001.
            rsp.baseResp.apply {
                val retCode = code
                val showMsg = showMessage
                if (showMsg.isNotBlank()) {
                    msg = showMsg
                }
                //返回码为100且带有子错误码时，改用子错误码及其信息
                if (retCode == 100) {
                    if (subCode != 0) {
                        code = subCode
                        msg = subMsg
                    }
                }
            }
            LiveSdk.logger.log(logTag, "rsp $methodName $serviceName $requestId $rsp")
            callback?.onDataLoaded(rsp)
        } catch (e: Exception) {
            LiveSdk.logger.log(logTag, "rsp parse fail $methodName $serviceName $requestId $e")
            callback?.onDataNotAvailable(-8888, "parse fai $e")
        }
    }
}
