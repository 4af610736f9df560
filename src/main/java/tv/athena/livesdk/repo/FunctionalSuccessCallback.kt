/*
 * Parses a successful RPC reply with the supplied parser and reports the outcome through lambdas
 * rather than a coroutine. successFn, then the optional callback, get the parsed message, while
 * failFn and the callback get -8888 and the exception text. Every lateinit field, both lambdas
 * included, must be set before the reply arrives.
 */
package tv.athena.livesdk.repo

import com.google.protobuf.nano.MessageNano
import com.irpcservice.IRPCService
import com.irpcservice.Message
import com.irpcservice.ServiceId
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

/**
 * 请求的成功回调
 */
internal class FunctionalSuccessCallback : IRPCService.IRPCSuccess {
    lateinit var tag: String
    lateinit var serviceName: String
    lateinit var methodName: String
    lateinit var successFn: (MessageNano) -> Unit
    lateinit var failFn: (Int, String) -> Unit
    lateinit var parser: (Message) -> MessageNano
    var callback: ILiveCallback<Any>? = null
    var requestId: Long = 0
    /**
     * successFn and onDataLoaded share the try with parsing, so if either throws, failFn is also
     * called for the same reply.
     */
    override fun onCallback(seqId: Long, id: ServiceId?, message: Message?) {
        try {
            val rsp = parser.invoke(message!!)
            LiveSdk.logger.info(tag, "rsp $methodName $serviceName $requestId $rsp")
            successFn.invoke(rsp)
            callback?.onDataLoaded(rsp)
        } catch (e: Exception) {
            LiveSdk.logger.info(tag, "rsp parse fail $methodName $serviceName $requestId $e")
            // A null message lands here too, since message!! throws inside the try.
            failFn.invoke(-8888, "parse fai $e")
            callback?.onDataNotAvailable(-8888, "parse fai $e")
        }
    }
}
