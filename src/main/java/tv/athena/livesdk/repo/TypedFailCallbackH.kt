/*
 * Receives an RPC failure for a request of result type T. The Code is logged with the tag, method,
 * service and request id, and is then forwarded to the optional ILiveCallback.
 */
package tv.athena.livesdk.repo

import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

class TypedFailCallbackH<T>(
        /**
         * IRPCService.IRPCFailed 日志打印TAG
         * */
        val logTag :String,
        /**
         * IRPCService.IRPCFailed 方法名
         */
        val methodName :String,
        /**
         * IRPCService.IRPCFailed 服务名
         */
        val serviceName :String,
        /**
         * IRPCService.IRPCFailed 请求ID
         */
        val requestId :Long,
        /**
         * IRPCService.IRPCFailed 响应回调
         */
        val callback : ILiveCallback<T>?
) :IRPCService.IRPCFailed{
    override fun onCallback(
            seqId: Long,
            id: ServiceId,
            code: Code,
            message: Message
    ) {
        LiveSdk.logger.log(logTag, "rsp fail $methodName $serviceName $requestId $code")
        with(code) {
            // value and desc of the Code are passed as the error code and message. When callback
            // is null, nothing is delivered beyond the log.
            callback?.onDataNotAvailable(value, desc)
        }

    }
}
