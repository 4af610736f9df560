/*
 * Reports a failed RPC by logging it with the request details and passing code value and desc to
 * an optional ILiveCallback. tag, serviceName and methodName must be assigned first, since they
 * are lateinit.
 */
package tv.athena.livesdk.repo

import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

class ReportFailCallbackA : IRPCService.IRPCFailed {
    lateinit var tag: String
    lateinit var serviceName: String
    var callback: ILiveCallback<Any>? = null
    var requestId: Long = 0
    lateinit var methodName: String

    /**
     * seqId, id and message are not read; only code feeds the log and the callback.
     */
    override fun onCallback(seqId: Long, id: ServiceId?, code: Code, message: Message?) {
        LiveSdk.logger.info(tag, "rsp fail $serviceName $methodName $requestId $code")
        callback?.onDataNotAvailable(code.value, code.desc)
    }
}
