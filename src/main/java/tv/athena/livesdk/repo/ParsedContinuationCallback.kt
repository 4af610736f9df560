/*
 * Parses a successful RPC reply with the supplied parser and resumes a coroutine with the outcome.
 * Success goes to continuation as (rsp, null); a parse error goes to failContinuation as (null,
 * Code with -8888), and the optional ILiveCallback is told in each case. All lateinit fields must
 * be set before the reply.
 */
package tv.athena.livesdk.repo

import com.google.protobuf.nano.MessageNano
import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

internal class ParsedContinuationCallback : IRPCService.IRPCSuccess {
    lateinit var tag: String
    lateinit var serviceName: String
    lateinit var methodName: String
    lateinit var parser: (Message) -> MessageNano
    var callback: ILiveCallback<Any>? = null
    var requestId: Long = 0
    lateinit var continuation: CancellableContinuation<Pair<MessageNano?, Code?>>
    lateinit var failContinuation: CancellableContinuation<Pair<MessageNano?, Code?>>
    override fun onCallback(seqId: Long, id: ServiceId?, message: Message?) {
        // rsp is declared outside the try so that only the null check, parsing and the log line
        // are guarded. Resuming and onDataLoaded run afterwards, so an exception from them reaches
        // the caller of onCallback instead of the failure path.
        val rsp: MessageNano
        try {
            rsp = parser.invoke(message!!)
            LiveSdk.logger.info(tag, "rsp $methodName $serviceName $requestId $rsp")
        } catch (e: Exception) {
            LiveSdk.logger.info(tag, "rsp parse fail $methodName $serviceName $requestId $e")
            val errMsg = "parse fai $e"
            failContinuation.resume(Pair(null, Code(errMsg, -8888)))
            callback?.onDataNotAvailable(-8888, "parse fai $e")
            // Returning here keeps the success continuation from being resumed after a parse
            // failure.
            return
        }
        continuation.resume(Pair(rsp, null))
        callback?.onDataLoaded(rsp)
    }
}
