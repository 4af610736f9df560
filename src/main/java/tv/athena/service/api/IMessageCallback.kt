package tv.athena.service.api

import com.google.protobuf.nano.MessageNano

/**
 * Answer of a request whose response is the nano message [T]; [get] gives the empty message
 * the answer is decoded into.
 */
interface IMessageCallback<T : MessageNano> {
    fun get(): T

    fun onMessageSuccess(response: MessageResponse<T>)

    fun onMessageFail(res: ServiceFailResult, error: Exception?)
}
