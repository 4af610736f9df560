/*
 * The suspending request bridges GirGirRpcService's callback to a coroutine. It suspends the
 * caller until the callback fires, then resumes with a Result2 chosen from the response's code.
 * The top-level send passes the same lambdas on unchanged. The RpcRequest.send extension does the
 * same and then copies the Result2 into a RequestResult with the same data, code and message.
 */
package com.dorvarex.girgir.service.request

import com.google.protobuf.nano.MessageNano
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * Suspended requests: [factory] gives the empty response, [codeOf] and [messageOf] read its
 * result code and message. Code 0 is a success; any other code, and a failed request, a failure.
 */
object RequestHelper {
    suspend fun <R : MessageNano> request(
        request: RpcRequest<*>,
        factory: () -> R,
        codeOf: (R) -> Int,
        messageOf: (R) -> String?
    ): Result2<R> = suspendCancellableCoroutine { cont ->
        GirGirRpcService.request(request, object : IMessageCallback<R> {
            override fun get(): R = factory()

            override fun onMessageSuccess(response: MessageResponse<R>) {
                val rsp = response.rsp
                val code = codeOf(rsp)
                // A caller that is already cancelled or resumed is not resumed again, so a late
                // answer is dropped.
                if (cont.isActive) {
                    // With code 0 the result is Success(rsp). With code 3 it is Failure(3,
                    // messageOf(rsp)), so the caller still sees the server's message.
                    cont.resume(if (code == 0) Result2.Success(rsp) else Result2.Failure(code, messageOf(rsp)))
                }
            }

            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                // A transport failure carries the service layer's code and message, not the
                // response's.
                if (cont.isActive) cont.resume(Result2.Failure(res.code, res.message))
            }
        })
    }
}

suspend fun <R : MessageNano> send(
    request: RpcRequest<*>,
    factory: () -> R,
    codeOf: R.() -> Int,
    messageOf: R.() -> String?
): Result2<R> = RequestHelper.request(request, factory, codeOf, messageOf)

@JvmName("sendRequest")
suspend fun <R : MessageNano> RpcRequest<*>.send(
    factory: () -> R,
    codeOf: R.() -> Int,
    messageOf: R.() -> String?
): RequestResult<R> = when (val result = RequestHelper.request(this, factory, codeOf, messageOf)) {
    is Result2.Success -> RequestResult.Success(result.data)
    is Result2.Failure -> RequestResult.Failure(result.code, result.message)
}
