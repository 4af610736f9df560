/*
 * Sends one RPC to the girgirNotice server inside a coroutine and reports the outcome through a
 * single callback. On success the callback gets the response data and a null message; on failure
 * it gets null data and the error message.
 */
package com.dorvarex.girgir.im.data

import com.dorvarex.girgir.service.request.RequestResult
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.service.request.send
import com.girgir.proto.nano.GirgirNotice
import com.google.protobuf.nano.MessageNano
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** The requests of the user's own topics (girgirNotice), answered on the main thread. */
internal object TopicRequests {
    /**
     * factory, codeOf and messageOf are passed through unchanged to send.
     */
    fun <Q : MessageNano, R : MessageNano> call(
        function: String,
        req: Q,
        factory: () -> R,
        codeOf: R.() -> Int,
        messageOf: R.() -> String?,
        callback: (R?, String?) -> Unit
    ) {
        // GlobalScope ties the request to no lifecycle, so the callback can still run after the
        // caller that started it is gone.
        GlobalScope.launch(Dispatchers.Main) {
            val result = RpcRequest<Q>().apply {
                serverName = "girgirNotice"
                functionName = function
                reqParam = req
            }.send(factory, codeOf, messageOf)
            when (result) {
                is RequestResult.SuccessResult -> callback(result.data, null)
                is RequestResult.ErrorResult -> callback(null, result.message)
            }
        }
    }
}
