/*
 * Callbacks for answers decoded into the IUnPack value get() supplies; the retry form adds a
 * strategy Bundle.
 */
package tv.athena.service.api

import model.ByteArrayResponse

interface IByteArrayCallback<K : IUnPack> {
    fun get(): K

    fun onMessageSuccess(response: ByteArrayResponse<K>)

    fun onMessageFail(res: ServiceFailResult, error: Exception?)
}

interface IByteArrayCusRetryCallback<K : IUnPack> : IByteArrayCallback<K> {
    fun getRetryStrategy(): android.os.Bundle
}
