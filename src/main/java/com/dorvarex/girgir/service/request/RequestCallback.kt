package com.dorvarex.girgir.service.request

import com.google.protobuf.nano.MessageNano

/**
 * Answer of a request, reduced to the response message or a failure code and reason. The
 * response type is the type argument the implementing class declares.
 */
interface RequestCallback<T : MessageNano> {
    fun onSuccessResponse(response: T)

    fun onErrorResponse(code: Int, reason: String)
}
