/*
 * Handles a failed RPC by logging it and passing the code value and desc first to the failFn
 * lambda, then to the optional ILiveCallback. tag, serviceName, methodName and failFn are lateinit
 * and must be set before the failure arrives.
 */
package tv.athena.livesdk.repo

import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

/**
 * 请求的失败回调
 */
internal class FunctionFailCallback : IRPCService.IRPCFailed {
    lateinit var tag: String
    lateinit var serviceName: String
    lateinit var methodName: String
    var requestId: Long = 0
    lateinit var failFn: (Int, String) -> Unit
    var callback: ILiveCallback<Any>? = null
    override fun onCallback(
        seqId: Long, id: ServiceId?, code: Code, message: Message?
    ) {
        LiveSdk.logger.info(tag, "rsp fail $serviceName $methodName $requestId $code")
        // failFn runs before callback, so anything it changes is already in place when
        // onDataNotAvailable is called.
        failFn.invoke(code.value, code.desc)
        callback?.onDataNotAvailable(code.value, code.desc)
    }
}
