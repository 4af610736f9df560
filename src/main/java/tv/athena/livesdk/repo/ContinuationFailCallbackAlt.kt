/*
 * Reports a failed RPC to a waiting coroutine and to an optional ILiveCallback. It resumes with a
 * null result and a copy of the failure Code. Here the details are mutable fields, so tag,
 * serviceName, methodName and continuation must all be assigned before the failure arrives.
 */
package tv.athena.livesdk.repo

import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

internal class ContinuationFailCallbackAlt : IRPCService.IRPCFailed {
    lateinit var tag: String
    lateinit var serviceName: String
    lateinit var methodName: String
    var callback: ILiveCallback<Any>? = null
    var requestId: Long = 0
    lateinit var continuation: CancellableContinuation<Pair<Any?, Code?>>

    override fun onCallback(seqId: Long, id: ServiceId?, code: Code, message: Message?) {
        LiveSdk.logger.info(tag, "rsp fail $serviceName $methodName $requestId $code")
        // The Code is rebuilt from desc and value, so the waiter gets its own instance rather than
        // the one passed in.
        continuation.resume(Pair(null, Code(code.desc, code.value)))
        callback?.onDataNotAvailable(code.value, code.desc)
    }
}
