/*
 * Handles a failed RPC for a suspended coroutine. It logs the failure, resumes the continuation
 * with a null result and a new Code that has the same desc and value, then tells the optional
 * ILiveCallback. Every request detail comes in through the constructor, so nothing has to be set
 * before use.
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

internal class ContinuationFailCallback(
        private val tag: String,
        private val serviceName: String,
        private val methodName: String,
        private val requestId: Long,
        private val callback: ILiveCallback<Any>?,
        private val continuation: CancellableContinuation<Pair<Any?, Code?>>
) : IRPCService.IRPCFailed {
    override fun onCallback(seqId: Long, id: ServiceId?, code: Code, message: Message?) {
        LiveSdk.logger.info(tag, "rsp fail $serviceName $methodName $requestId $code")
        // A null first slot marks failure for whoever awaits the pair; the continuation is resumed
        // before callback is told.
        continuation.resume(Pair(null, Code(code.desc, code.value)))
        callback?.onDataNotAvailable(code.value, code.desc)
    }
}
