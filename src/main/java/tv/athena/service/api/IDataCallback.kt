/*
 * Callbacks for raw DataResponse answers and failures; the retry form also supplies its own
 * Bundle.
 */
package tv.athena.service.api

import model.DataResponse

/** Answer handed back undecoded. */
interface IDataCallback {
    fun onMessageSuccess(response: DataResponse)

    fun onMessageFail(res: ServiceFailResult, error: Exception?)
}

interface IDataCusRetryCallback : IDataCallback {
    fun getRetryStrategy(): android.os.Bundle
}
