/*
 * Handles a failed RPC call. It logs the failure with tag, method, param and seq, then forwards
 * the Code's value and desc to the listener's onDataNotAvailable. The slot, serviceId and body
 * arguments are not read, and a null listener means the failure is only logged.
 */
package tv.athena.livesdk.repo

import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

internal class ReportFailCallbackD(
        private val tag: String,
        private val method: String,
        private val param: String,
        private val seq: Long,
        private val listener: ILiveCallback<Any>?
) : IRPCService.IRPCFailed {
    override fun onCallback(slot: Long, serviceId: ServiceId, code: Code, body: Message) {
        LiveSdk.logger.info(tag, "rsp fail $method $param $seq $code")
        listener?.onDataNotAvailable(code.value, code.desc)
    }
}
